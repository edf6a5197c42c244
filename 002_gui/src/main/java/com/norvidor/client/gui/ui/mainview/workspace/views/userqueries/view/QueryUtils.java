/*
 * Chooses the price column label for a product: the localized PRICE_OR_RATE name when ProductUtils
 * reports it as rate quoted, otherwise the localized PRICE name.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.i18n.Lang;

import java.util.function.Function;

public class QueryUtils {
	
	public static Function<IProduct, String> priceOrRateNameSupplier = (prod) -> {
		if (ProductUtils.isRateQuoted(prod))
			return Lang.instance().getLocalString(QueryTableProp.class, QueryTableProp.PRICE_OR_RATE.name());
		return Lang.instance().getLocalString(QueryTableProp.class, QueryTableProp.PRICE.name()); 
	}; 

}
