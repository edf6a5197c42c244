/*
 * Carries a request id and a product id for a trade history request, with placeholder source and
 * no segment or username.
 */
package com.norvidor.client.events.external;

import com.norvidor.client.events.GenericEvent;

public class ProductTradeHistoryRequestEvent extends GenericEvent { 

	private static final long serialVersionUID = 2854517432711197290L;

	private String productID;
	private String rqId;

	public ProductTradeHistoryRequestEvent(String rqId, String prodID) {

		this.productID = prodID;
		this.rqId = rqId;
	}

	public String getProductID() {
		return productID;
	}

	public String getRqId() {
		return rqId;
	}
}
