/*
 * Abstract callback whose single process-wide instance lives in a static field; getInstance
 * returns null until setInstance is called.
 */
package com.norvidor.client.connection;

public abstract class ForcedDisconnectionListener {

	private static ForcedDisconnectionListener instance;

	public static ForcedDisconnectionListener getInstance() {
		return instance;
	}

	public static void setInstance(ForcedDisconnectionListener instance) {
		ForcedDisconnectionListener.instance = instance;
	}

	public abstract void forcedDisconnection();
}
