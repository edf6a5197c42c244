/*
 * Colors a filled-order log record by side: the buy-operated pair when its logged operation is
 * BUY, and the sell-operated pair otherwise.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.awt.Color;

public class OrderFilledLogPresenter implements LogRecordPresenter {

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		Color fgColor;
		Color bgColor;
		
		// This is a reference comparison, so any operation other than BUY, including null, takes
		// the sell branch. wrapper.value() must not be null.
		if (wrapper.value().getOperation() == LoggedOperation.BUY){
			fgColor = ColorSettings.LOG_BUY_OPERATED_FG_COLOR;	
			bgColor = ColorSettings.LOG_BUY_OPERATED_BG_COLOR;
		} else {
			fgColor = ColorSettings.LOG_SELL_OPERATED_FG_COLOR;
			bgColor = ColorSettings.LOG_SELL_OPERATED_BG_COLOR;
		}
		
		wrapper.setColorFg(fgColor);
		wrapper.setColorBg(bgColor);
		
		return wrapper;
		
	}
}
