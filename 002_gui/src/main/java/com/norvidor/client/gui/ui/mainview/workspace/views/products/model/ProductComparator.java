package com.norvidor.client.gui.ui.mainview.workspace.views.products.model;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;

import java.util.Comparator;

/**
 * A helper class for products comparisons.
 */
public class ProductComparator implements Comparator<String> {
	
	/**
	 * Compares products by their order, falling back to the symbol.
	 * Unknown products are sorted last.
	 * @param symbol1
	 * @param symbol2
	 * @return the comparison result. negative if symbol1 < symbol2, zero if symbol1 = symbol2, positive if symbol1 > symbol2
	 */
	@Override
	public int compare(String symbol1, String symbol2) {
		IProduct p1 = ProductUtils.getProductOrNull(symbol1);
		IProduct p2 = ProductUtils.getProductOrNull(symbol2);
		
		// Symbols with no product sort after all known products; two unknown symbols compare
		// equal.
		if (p1 == null && p2 == null)
	          return 0;
		if (p1 == null && p2 != null)
	          return 1;
		if (p2 == null && p1 != null)
	          return -1;
		
	    //order comparison
		if (p1.getOrder() != null && p2.getOrder() != null) {
			// Lower order first, for example orders 1 and 2 put the first product ahead.
			int result = p1.getOrder().compareTo(p2.getOrder());
		    // Equal orders fall back to the symbol, so different symbols never tie.
		    if (result == 0)  return symbol1.compareTo(symbol2);
		    else 			  return result;
		}
		
		// Products with an order sort before products without one.
		if (p1.getOrder() != null)
			return -1;
		if (p2.getOrder() != null)
			return 1;
		
		// If both orders are null, only the symbol decides.
		return symbol1.compareTo(symbol2);
	}
}
