/*
 * Declares the single no-argument entry point that enrichment implementations run.
 */
package com.norvidor.client.custom;

public interface SecurityListEnrichment {
	
	public void run();

}
