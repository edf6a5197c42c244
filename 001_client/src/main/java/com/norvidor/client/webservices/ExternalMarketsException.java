/*
 * Checked exception with no state of its own; each constructor forwards message and cause
 * unchanged to Exception, and the fixed serialVersionUID pins its serialized form.
 */
package com.norvidor.client.webservices;

public class ExternalMarketsException extends Exception {

	private static final long serialVersionUID = -8422870583596415644L;

	public ExternalMarketsException() {
		super();
	}

	public ExternalMarketsException(String string, Throwable cause) {
		super(string, cause);
	}

	public ExternalMarketsException(String string) {
		super(string);
	}

	public ExternalMarketsException(Throwable cause) {
		super(cause);
	}
}
