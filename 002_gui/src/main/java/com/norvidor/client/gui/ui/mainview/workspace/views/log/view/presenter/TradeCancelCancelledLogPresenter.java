/*
 * Paints every record as red text on a black background, using fixed java.awt colors rather than
 * ColorSettings, and returns the given wrapper.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;

import java.awt.Color;

public class TradeCancelCancelledLogPresenter implements LogRecordPresenter {

	public TradeCancelCancelledLogPresenter (){}

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(Color.RED);
		wrapper.setColorBg(Color.BLACK);
		
		return wrapper;
		
	}
	
}
