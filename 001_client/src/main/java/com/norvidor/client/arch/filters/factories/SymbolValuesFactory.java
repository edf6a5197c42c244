/*
 * Offers all products as filter values, fetched from the product service on each call and sorted
 * by their natural order. The product objects themselves are returned, so the inherited toString
 * shows each product's own toString.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SymbolValuesFactory extends ValuesFactory {

	private final Log log = LogFactory.getLog(getClass());
	
	@Override
	public Object[] values() {
		List<IProduct> prods = getAllProducts();
		return listToObjectArray(prods);
	}
	
	private List<IProduct> getAllProducts() {
		List<IProduct> prods = null;
		try {
			ProductsService prodSrv = ServiceManager.getInstance().getService(ProductManager.class);
			prods = prodSrv.getAllProducts();
			// Sorts the list returned by the service in place.
			Collections.sort(prods);
			return prods;
		} catch (UnAvailableServiceException e) {
			// An unavailable service is logged and yields an empty list, which gives an empty
			// array.
			log.error("", e);
			return Collections.emptyList();
		}
	}
}
