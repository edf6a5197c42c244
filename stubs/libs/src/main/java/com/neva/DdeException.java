// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) DDE error, here for the loopback DDE stand-in.
package com.neva;

/**
 * A DDE failure, with the DDEML error code of the Windows DDE library it mimics.
 */
public class DdeException extends Exception {
	private static final long serialVersionUID = 1L;

	static final int DMLERR_NOTPROCESSED = 0x4009;
	static final int DMLERR_NO_CONN_ESTABLISHED = 0x400A;
	static final int DMLERR_TIMEOUT = 0x4002;

	private final int ddeError;

	public DdeException(String message) {
		this(message, DMLERR_NOTPROCESSED);
	}

	DdeException(String message, int ddeError) {
		super(message);
		this.ddeError = ddeError;
	}

	public int getDdeError() {
		return ddeError;
	}
}
