/*
 * Static helpers for the query views. The format overloads return "-" for null; other strings pass
 * through unchanged, and numbers go through Formatter. getProductsService rethrows an unavailable
 * service as an unchecked RuntimeException.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;

public class UserQueriesHelper {
	
	public static String format(String text) {
		if (text == null) {return "-";}
		return text;
	}

	public static String format(Integer value) {
		if (value == null) {
			return "-";
		}
		return Formatter.format(value);
	}
	
	public static String format(BigDecimal bigDecimal) {
		String result = "-";
		if (bigDecimal != null)
			result = Formatter.format(bigDecimal);
		return result;
	}
	
	/**
	 * Looks up the localized CSV file name under a key built from the view class name and the enum
	 * constant name, e.g. csv_UserQueriesViewImpl_QUERY_TRADE_REPORT.
	 */
	public static String localFilename(QueryType q) {
        return Lang.instance().getLocalString("csv_" + UserQueriesViewImpl.class.getSimpleName() + "_" + q);
    }

	
	public static ProductManager getProductsService() {
		try {
            return ServiceManager.getInstance().getService(ProductManager.class);
        } catch (UnAvailableServiceException e) {
            throw new RuntimeException(e);
        }
	}
	

}
