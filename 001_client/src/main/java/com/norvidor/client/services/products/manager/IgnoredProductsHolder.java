package com.norvidor.client.services.products.manager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class keeps track of the symbols that must be ignored, stored in the file products.ignored
 */
public class IgnoredProductsHolder extends FileProductsHolder {

	/**
	 * Called while the superclass is still initializing, so it uses no field of this class.
	 */
	@Override
	protected Log getLog() {
		return LogFactory.getLog(IgnoredProductsHolder.class);
	}

	@Override
	protected String getFilename() {
		return "products.ignored";
	}
	

	
}
