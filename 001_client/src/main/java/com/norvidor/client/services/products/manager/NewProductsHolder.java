package com.norvidor.client.services.products.manager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class keeps track of the new products, stored in the file products.new
 */
public class NewProductsHolder extends FileProductsHolder {

	/**
	 * Public here, unlike the other holders; also read during superclass construction.
	 */
	@Override
	public String getFilename() {
		return "products.new";
	}

	@Override
	protected Log getLog() {
		return LogFactory.getLog(NewProductsHolder.class);
	}

}
