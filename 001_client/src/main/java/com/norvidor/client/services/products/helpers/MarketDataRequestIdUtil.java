/*
 * Builds market data request IDs as a type prefix followed by a counter shared by all types, and
 * tells the type of an ID from its prefix. For example, getIdFor(AGGREGATED_DEPTH) followed by
 * getIdForTopOfBook on a fresh instance gives "AD1" and then "TOP2".
 */
package com.norvidor.client.services.products.helpers;

import java.util.concurrent.atomic.AtomicInteger;

public class MarketDataRequestIdUtil {
	
	private static MarketDataRequestIdUtil instance = null;
	private AtomicInteger id = new AtomicInteger(0);
	
	private MarketDataRequestIdUtil(){	
	}
	
	/**
	 * Creates the single instance lazily; the method is synchronized, so concurrent first calls
	 * cannot create two counters.
	 */
	public synchronized static MarketDataRequestIdUtil getInstance() {
		if(instance == null){
			instance = new MarketDataRequestIdUtil();
		}
		return instance;
	}
	
	public String getIdForTopOfBook() {
		return MDRequestIdType.TOP_OF_BOOK.toString() + this.id.incrementAndGet();
	}
	
	public String getIdForAggregatedDepth() {
		return MDRequestIdType.AGGREGATED_DEPTH.toString() + this.id.incrementAndGet();
	}
	
	public String getIdForNonAggregatedDepth() {
		return MDRequestIdType.NON_AGGREGATED_DEPTH.toString() + this.id.incrementAndGet();
	}
	
	public String getIdFor(MDRequestIdType type) {
		return type.toString() + this.id.incrementAndGet();
	}

	public boolean isIdForTopOfBook(String id) {
		return id.startsWith(MDRequestIdType.TOP_OF_BOOK.toString());
	}
	
	public boolean isIdForAggregatedDepth(String id) {
		return id.startsWith(MDRequestIdType.AGGREGATED_DEPTH.toString());
	}
	
	public boolean isIdForNonAggregatedDepth(String id) {
		return id.startsWith(MDRequestIdType.NON_AGGREGATED_DEPTH.toString());
	}

    /**
     * True for aggregated-depth and top-of-book prefixes and false for anything else, such as
     * "NAD5".
     */
    public static boolean getAggregatedFlag(String id){
        if(id.startsWith(MDRequestIdType.AGGREGATED_DEPTH.toString())){
            return true;
        }
        // top of book ids are treated as aggregated too
        else if(id.startsWith(MDRequestIdType.TOP_OF_BOOK.toString())){
            return true;
        }else {
            return false;
        }
    }
}
