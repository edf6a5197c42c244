package com.norvidor.client.services.productdepth.interfaces;

import com.norvidor.client.arch.services.interfaces.Service;

/**
 * Subscribe to products in Market Data. <br> 
 */
public interface DepthService extends Service {
   
    /**
     * key name in Context mixer
     */
    String SERVICE_NAME = "DepthService";
    
    /**
	 * @return the depth selected by user
	 */
	Integer getMarketDepthSelected();

	/**
	 * Whether the user prefers the aggregated book over per-order depth.
	 */
	boolean getAggregatedBookPreference();
	
	/**
	 * aggregatedBooking picks the aggregated or per-order book for this subscription.
	 */
	void subscribeToProduct(String productId, boolean aggregatedBooking, String subscriberId);
	
	void unsubscribeFromProduct(String productId, boolean aggregatedBooking, String subscriberId);


}
