/*
 * Marks each record with yellow text on black, using fixed java.awt colors instead of
 * ColorSettings entries, and returns the wrapper it was passed.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;

import java.awt.Color;

public class TradeCancelRequestToConfirmLogPresenter implements LogRecordPresenter {

	public TradeCancelRequestToConfirmLogPresenter (){}

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(Color.YELLOW);
		wrapper.setColorBg(Color.BLACK);
		
		return wrapper;
		
	}
	
}
