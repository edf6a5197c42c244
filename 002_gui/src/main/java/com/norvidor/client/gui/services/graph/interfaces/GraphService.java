package com.norvidor.client.gui.services.graph.interfaces;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.services.interfaces.Service;

/**
 * Service contract for requesting the trade history of a product, used for graphs.
 */
public interface GraphService extends Service {

	public static final String SERVICE_NAME = "GraphService";

	/**
	 * Send request to get trade history of a product
	 * 
	 * @param product
	 */
	void sendTradeHistoryRequest(IProduct product);
}
