// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) refusal of a DDE connection.
package com.neva;

/**
 * Thrown by a connection listener to refuse a client's connection.
 */
public class DdeServerConnectionRejectedException extends Exception {
	private static final long serialVersionUID = 1L;
}
