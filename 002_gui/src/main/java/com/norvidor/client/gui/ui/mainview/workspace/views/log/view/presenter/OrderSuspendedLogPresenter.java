/*
 * Colors a suspended-order log record by side: the bid-suspended pair when the logged operation is
 * BUY, and the offer-suspended pair in every other case.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.awt.Color;

public class OrderSuspendedLogPresenter implements LogRecordPresenter {

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		Color fgColor;
		Color bgColor;
		
		// This is a reference check against BUY, so a null operation or any other constant lands
		// in the offer branch.
		if (wrapper.value().getOperation() == LoggedOperation.BUY){
			fgColor = ColorSettings.LOG_BID_ORDER_SUSPENDED_FG_COLOR;
			bgColor = ColorSettings.LOG_BID_ORDER_SUSPENDED_BG_COLOR;
		} else {
			fgColor = ColorSettings.LOG_OFFER_ORDER_SUSPENDED_FG_COLOR;
			bgColor = ColorSettings.LOG_OFFER_ORDER_SUSPENDED_BG_COLOR;
		}
		
		wrapper.setColorFg(fgColor);
		wrapper.setColorBg(bgColor);
		
		return wrapper;
		
	}
}
