/*
 * Applies the quote-result-received foreground and background colors to every wrapper passed in,
 * without inspecting the record, and returns that same wrapper instance.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;

public class QuoteResultAddedLogPresenter implements LogRecordPresenter {

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(ColorSettings.LOG_QUOTE_RESULT_RECEIVED_FG_COLOR);
		wrapper.setColorBg(ColorSettings.LOG_QUOTE_RESULT_RECEIVED_BG_COLOR);
		
		return wrapper;
		
	}
}
