/*
 * Trades table columns in display order with their value classes; TradesTableModel indexes
 * values() by column number.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.markets.view;

import java.math.BigDecimal;

public enum MarketsTableProp {
	CONTRACT(String.class), TIME(String.class), PRICE(BigDecimal.class), SIZE(
			BigDecimal.class);

	private final Class<?> type;

	MarketsTableProp(Class<?> t) {
		type = t;
	}

	public Class<?> getType() {
		return type;
	}
}
