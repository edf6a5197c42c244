/*
 * Colors every log record it receives with the allocation-order-confirmed foreground and
 * background from ColorSettings, whatever the record holds, and returns the same wrapper it was
 * given.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;

public class AllocationLogPresenter implements LogRecordPresenter {

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(ColorSettings.LOG_ALLOCATION_ORDER_CONFIRMED_FG_COLOR);
		wrapper.setColorBg(ColorSettings.LOG_ALLOCATION_ORDER_CONFIRMED_BG_COLOR);
		
		return wrapper;
		
	}
	
}
