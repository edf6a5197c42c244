/*
 * Sets the quote-accept-expired foreground and background colors on each wrapper it is given,
 * regardless of the record inside, and returns that same wrapper.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;

public class QuoteAcceptExpiredLogPresenter implements LogRecordPresenter {

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(ColorSettings.LOG_QUOTE_ACCEPT_EXPIRED_FG_COLOR);
		wrapper.setColorBg(ColorSettings.LOG_QUOTE_ACCEPT_EXPIRED_BG_COLOR);
		
		return wrapper;
		
	}
}
