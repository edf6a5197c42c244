package com.norvidor.client.services.products.manager;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class keeps track of all symbols which are displayed in the active screens,
 * counting how many times each symbol is displayed.
 */
public final class ProductInScreenHolder
{
    /**
     * Symbol to the number of screens showing it. An entry exists only while its count is at least
     * 1.
     */
    private final ConcurrentHashMap<String, Integer> products;

    public ProductInScreenHolder()
    {
        products = new ConcurrentHashMap<String, Integer>();
    }
    
    /**
     * Live map; writes through it bypass the synchronized counting below.
     */
    public ConcurrentHashMap<String, Integer> getProducts()
    {
    	return this.products;
    }
    
    public boolean contains( final String pid)
    {
    	return this.products.containsKey( pid);
    }

    /**
     * Synchronized so a concurrent add or remove cannot lose an update between the read and the
     * put. Example: adding X twice stores 2.
     */
    public synchronized void add( final String symbol)
    {
    	// initialize the quantity by 0
    	Integer qty = 0;
    	
    	// if map already contains the symbol, retrieve the qty
    	if( products.containsKey(symbol))
    		qty = products.get( symbol);
    		
		// increase the quantity by one
		qty++;
		
		// put the symbol with updated qty in the map
		products.put( symbol, qty);
    }

    public synchronized void remove( final String symbol)
    {
    	// symbols that are not in the map are ignored
    	if( products.containsKey( symbol))
    	{
        	// get the qty and decrease it by one
        	Integer qty = products.get( symbol);
        	qty--;
    		
    		// remove the symbol when the quantity drops to 0
    		if( qty == 0)
    			products.remove( symbol);
    		else
    			products.put( symbol, qty);
    	}
    }
    
    /**
     * Removes one occurrence per listed entry, so a symbol listed twice is decremented twice.
     */
    public synchronized void clean( final Collection<String> prods)
    {
    	for( String symbol:prods)
    		remove( symbol);
    }
}
