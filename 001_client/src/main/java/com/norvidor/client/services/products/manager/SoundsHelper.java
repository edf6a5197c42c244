/*
 * Keeps a process-wide set of product ids whose price changes should beep, reached through one
 * eagerly created static instance. The set is a plain HashSet with no locking of its own, and
 * registering an id twice keeps one entry.
 */
package com.norvidor.client.services.products.manager;

import java.util.HashSet;
import java.util.Set;

public class SoundsHelper {
	private static final SoundsHelper instance = new SoundsHelper ();
	
	private Set<String> pidsToBeep = new HashSet<String> ();
	
	public static SoundsHelper getInstance () {
		return instance;
	}
	
	public boolean mustBeepOnPriceChange (String pid) {
		return pidsToBeep.contains (pid);
	}
	
	public void registerProductToBeepOnPriceChange (String pid) {
		pidsToBeep.add (pid);
	}
	
	public void unregisterProductToBeepOnPriceChange (String pid) {
		pidsToBeep.remove (pid);
	}
	
	public void removeAllProductsToBeepOnPriceChange () {
		pidsToBeep.clear ();
	}
}
