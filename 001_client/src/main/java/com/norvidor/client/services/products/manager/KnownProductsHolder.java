package com.norvidor.client.services.products.manager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class keeps track of the known products, stored in the file products.known
 */
public class KnownProductsHolder extends FileProductsHolder {
	
	/**
	 * Read by the superclass constructor, so it returns a constant.
	 */
	@Override
	protected String getFilename() {
		return "products.known";
	}

	@Override
	protected Log getLog() {
		return LogFactory.getLog(KnownProductsHolder.class);
	}
}
