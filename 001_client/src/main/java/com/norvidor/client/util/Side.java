/*
 * Side choices, including ALL, whose toString returns localized text looked up by constant name.
 */
package com.norvidor.client.util;

import com.norvidor.client.i18n.Lang;

public enum Side {

	ALL,
	SELL,
	BUY;
	
	@Override
	public String toString() {
	  return Lang.instance().getLocalString(Side.class, name());
	}	
}
