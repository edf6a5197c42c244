/*
 * Tells whether a size string is non-zero by parsing it with the default-locale NumberFormat and
 * truncating the result to int.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import java.text.NumberFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RendererUtils {
    private static final Log log = LogFactory.getLog(RendererUtils.class);
    protected static final NumberFormat numberFormat = NumberFormat.getInstance();

	public static boolean isNonZero(Object mysize)  {
		try {
			String size = (String) mysize;
			// Null, non-String or unparsable input gives false, and a fraction such as 0.5
			// truncates to 0.
			return size != null && numberFormat.parse(size).intValue() != 0;
		} catch (Exception e) {
        	log.error("", e);
			return false;
		}
    }
}
