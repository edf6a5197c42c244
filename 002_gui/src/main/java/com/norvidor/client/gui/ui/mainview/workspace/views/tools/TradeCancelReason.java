/*
 * Lists the selectable reasons for cancelling a trade, each shown by its localized text and mapped
 * back from that text to the constant name.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.i18n.Lang;

public enum TradeCancelReason {
	TradeCancelReason_PriceConfusion, 
	TradeCancelReason_PriceOut, 
	TradeCancelReason_SizeConfusion, 
	TradeCancelReason_DuplicatedOrder, 
	TradeCancelReason_LineConfusion, 
	TradeCancelReason_BadApplication, 
	TradeCancelReason_DataError, 
	TradeCancelReason_Other; 

	@Override
	public String toString() {
		return Lang.instance().getLocalString(name());
	}
	
	/**
	 * Returns null when no constant's localized text equals s; if several match, the first in
	 * declaration order wins.
	 */
	public static String getName(String s){
		for(TradeCancelReason tcr : values()){
			if(Lang.instance().getLocalString(tcr.name()).equals(s)){
				return tcr.name();
			}
		}
		return null;
	}
}
