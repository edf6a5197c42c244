// Stand-in for an outside library that no registry serves: the JavaDde (com.neva) refusal of a DDE transaction.
package com.neva;

/**
 * Thrown by a transaction listener to refuse a request, advise or poke.
 */
public class DdeServerTransactionRejectedException extends Exception {
	private static final long serialVersionUID = 1L;
}
