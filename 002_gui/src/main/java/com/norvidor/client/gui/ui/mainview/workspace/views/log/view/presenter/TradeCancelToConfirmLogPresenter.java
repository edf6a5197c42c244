/*
 * Shows each record as black text on the ColorSuite gray-blue background, fixed regardless of the
 * record's content, and returns the same wrapper instance.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.util.ColorSuite;

import java.awt.Color;

public class TradeCancelToConfirmLogPresenter implements LogRecordPresenter {

	public TradeCancelToConfirmLogPresenter (){}

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		wrapper.setColorFg(Color.BLACK);
		wrapper.setColorBg(ColorSuite.GRAY_BLUE);
		
		return wrapper;
		
	}
	
}
