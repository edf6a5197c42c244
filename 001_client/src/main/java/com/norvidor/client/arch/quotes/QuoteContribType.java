/*
 * Lists the four contribution types; toString returns Lang's localized text for each constant
 * name.
 */
package com.norvidor.client.arch.quotes;

import com.norvidor.client.i18n.Lang;

public enum QuoteContribType {
	BB, BO, WB, WO;

	@Override
	public String toString() {
		return Lang.instance().getLocalString(getClass(), name());
	}
	
}
