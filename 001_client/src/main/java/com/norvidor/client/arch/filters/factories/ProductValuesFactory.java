/*
 * Offers the distinct underlying symbols of all products as filter values. On each call it fetches
 * the products from the product service and sorts them. It then maps each product to its
 * underlying's symbol and collects the symbols into a set, which drops duplicates.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductValuesFactory extends ValuesFactory {

	private final Log log = LogFactory.getLog(getClass());
	
	@Override
	public Object[] values() {
		List<IProduct> prods = getAllProducts();
		// Collecting into a set removes repeated symbols when products share an underlying, and
		// the set's order, not the earlier sort, decides the output order.
		Set<String> products = prods.stream().map(p -> p.getUnderlying().symbol).collect(Collectors.toSet());
		return collectionToObjectArray(products);
	}
	
	private List<IProduct> getAllProducts() {
		List<IProduct> prods = null;
		try {
			ProductsService prodSrv = ServiceManager.getInstance().getService(ProductManager.class);
			prods = prodSrv.getAllProducts();
        // Sorts the list returned by the service in place, by the products' natural order.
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
