/*
 * Colors a cancellation log record by its logged operation. Bid-out, offer-out and orders-out each
 * map to their own foreground and background pair from ColorSettings.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.awt.Color;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderOutLogPresenter implements LogRecordPresenter {
	
	private static final Log log = LogFactory.getLog(OrderOutLogPresenter.class);

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		// Both colors start as null, so the unmatched case still has values to write below.
		Color bgColor = null;
		Color fgColor = null;
		
		if (wrapper.value().getOperation() == LoggedOperation.BID_OUT){
			
			fgColor = ColorSettings.LOG_BID_ORDER_CANCELLED_FG_COLOR;
			bgColor = ColorSettings.LOG_BID_ORDER_CANCELLED_BG_COLOR;
			
		} else if (wrapper.value().getOperation() == LoggedOperation.OFFER_OUT) {
		
			fgColor = ColorSettings.LOG_OFFER_ORDER_CANCELLED_FG_COLOR;
			bgColor = ColorSettings.LOG_OFFER_ORDER_CANCELLED_BG_COLOR;
			
		} else if (wrapper.value().getOperation() == LoggedOperation.ORDERS_OUT) {
			fgColor = ColorSettings.LOG_ORDER_MASS_CANCEL_REJECTED_FG_COLOR;
			bgColor = ColorSettings.LOG_ORDER_MASS_CANCEL_REJECTED_BG_COLOR;
		} else {
			log.warn("Logged operation not managed : " + wrapper.value().getOperation());
		}
		
		
		wrapper.setColorFg(fgColor);
		wrapper.setColorBg(bgColor);
		
		return wrapper;
		
	}
}
