/*
 * Picks a foreground and background pair for a block trade log record from its status string,
 * writes both onto the wrapper and returns that same wrapper.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter;

import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.services.log.records.BlockTradeLogRecord;

import java.awt.Color;

public class BlockTradeLogPresenter implements LogRecordPresenter {

	@Override
	public LogRecordColorWrapper present(LogRecordColorWrapper wrapper){
		
		// The wrapped value must be a BlockTradeLogRecord, or the cast throws ClassCastException.
		BlockTradeLogRecord value = (BlockTradeLogRecord) wrapper.value();
		
		Color fgCol;
		Color bgCol;
		String status = value.getStatus();
		
		// Status is compared case-sensitively and must be non-null, since equals is called on it.
		// For example, "out" matches no branch and falls through to the final else.
		if(status.equals ("OUT")){
			
			fgCol = ColorSettings.LOG_BT_ORDER_OUT_FG_COLOR; 	   
			bgCol = ColorSettings.LOG_BT_ORDER_OUT_BG_COLOR;
			
		} else if(status.equals ("CONFIRMED")) {	
		
			fgCol = ColorSettings.LOG_BT_ORDER_CONFIRMED_FG_COLOR;	
			bgCol = ColorSettings.LOG_BT_ORDER_CONFIRMED_BG_COLOR;
			
		} else if(status.equals ("RECEIVED")) {
			
			fgCol = ColorSettings.LOG_BT_ORDER_UNCONFIRMED_FG_COLOR;
			bgCol = ColorSettings.LOG_BT_ORDER_UNCONFIRMED_BG_COLOR;
			
		} else if(status.equals ("REJECTED")) {
			
			fgCol = ColorSettings.LOG_BT_ORDER_REJECTED_FG_COLOR;
			bgCol = ColorSettings.LOG_BT_ORDER_REJECTED_BG_COLOR;
			
		} else if(status.equals ("ANSWERED")){
		
			// ANSWERED gets the block-trade confirmed pair, which is a different pair from the
			// order-confirmed one used for CONFIRMED.
			fgCol = ColorSettings.LOG_BT_CONFIRMED_FG_COLOR;
			bgCol = ColorSettings.LOG_BT_CONFIRMED_BG_COLOR;
			
		} else {
			
			fgCol = ColorSettings.LOG_BT_ORDER_TOCONFIRMED_FG_COLOR;
			bgCol = ColorSettings.LOG_BT_ORDER_TOCONFIRMED_BG_COLOR;
		}
		
		wrapper.setColorFg(fgCol);
		wrapper.setColorBg(bgCol);
		
		return wrapper;
		
	}
}
