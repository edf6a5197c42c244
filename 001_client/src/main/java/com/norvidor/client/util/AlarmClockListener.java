/*
 * Callback that AlarmClock calls through wakeUp each time its sleep interval ends, unless the
 * clock has been stopped.
 */
package com.norvidor.client.util;

public interface AlarmClockListener {
	// ---------------------------------------------------------------------------
	// Instance Methods
	// ---------------------------------------------------------------------------
	public void wakeUp();

}
