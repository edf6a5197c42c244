/*
 * Applies the offer-order-accepted foreground and background colors from ColorSettings to each
 * wrapper it receives, ignoring the record's contents, and hands back the same instance.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;

public class OfferAcceptedLogPresenter implements LogRecordPresenter {
	

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(ColorSettings.LOG_OFFER_ORDER_ACCEPTED_FG_COLOR);
		wrapper.setColorBg(ColorSettings.LOG_OFFER_ORDER_ACCEPTED_BG_COLOR);
		
		return wrapper;
		
	}
	
}
