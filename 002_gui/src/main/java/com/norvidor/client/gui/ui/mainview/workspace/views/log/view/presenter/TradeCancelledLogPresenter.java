/*
 * Renders each record as black text on a yellow background, using fixed java.awt colors and
 * ignoring the record, and returns the given wrapper.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;

import java.awt.Color;

public class TradeCancelledLogPresenter implements LogRecordPresenter {

	public TradeCancelledLogPresenter (){}

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(Color.BLACK);
		wrapper.setColorBg(Color.YELLOW);
		
		return wrapper;
		
	}
	
}
