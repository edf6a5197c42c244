package com.norvidor.client.webservices.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Trades of an external market product, as returned by the external markets web service:
 * {"trades":[{"contract":"C1","datetime":1700000000000,"price":100.5,"size":10}]}.
 */
public class TradesDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Trade> trades;

	public List<Trade> getTrades() {
		return trades;
	}
}
