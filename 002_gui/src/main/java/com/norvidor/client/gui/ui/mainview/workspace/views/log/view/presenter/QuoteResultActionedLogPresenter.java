/*
 * Applies the quote-result-actioned foreground and background colors from ColorSettings to each
 * wrapper, whatever record it carries, and returns that same wrapper.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;

public class QuoteResultActionedLogPresenter implements LogRecordPresenter {

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(ColorSettings.LOG_QUOTE_RESULT_ACTIONED_FG_COLOR); 
		wrapper.setColorBg(ColorSettings.LOG_QUOTE_RESULT_ACTIONED_BG_COLOR);
		
		return wrapper;
		
	}
}
