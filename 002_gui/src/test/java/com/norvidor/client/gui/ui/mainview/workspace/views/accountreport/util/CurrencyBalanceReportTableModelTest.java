/*
 * Builds an account report in JSON with two settlement periods and reads it into AccountData. It
 * then feeds the report to the main account table model and to the currency balance model. The
 * balance model gets the same data twice: once before any currency is chosen, when it must stay
 * empty, and once after "ARS" is chosen. On the second pass its rows must line up with the main
 * table's first column and carry the ARS available and consumed amounts.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.JsonHelper;

import ar.com.primary.rima.ws.api.dto.AccountData;

import org.junit.jupiter.api.Test;

/** Account statement: each settlement period of the risk service's answer gives a row; the currency balance shows only the chosen currency. */
class CurrencyBalanceReportTableModelTest {

	/**
	 * Four placeholders in order: settlementDate (%d), total, totalCash and the ARS available
	 * amount. ARS consumed is always 5 and USD is fixed at 20000 available, 0 consumed, so only
	 * the ARS figures vary between periods.
	 */
	private static final String PERIOD = "{\"settlementDate\":%d,\"availableToOperate\":{\"total\":%s,\"cash\":{\"totalCash\":%s},"
			+ "\"credit\":0,\"movements\":0,\"pendingMovements\":0},\"currencyBalance\":{\"detailedCurrencyBalance\":"
			+ "{\"ARS\":{\"available\":%s,\"consumed\":5},\"USD\":{\"available\":20000,\"consumed\":0}}}}";

	@Test
	void periodsGiveRowsAndTheSelectedCurrencyItsBalance() {
		// Grouping is switched off so formatted amounts carry no thousands separators and can be
		// compared as plain text such as "90.00".
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		// The periods are keyed "0" and "1", and their dates differ by 1700086400000 -
		// 1700000000000 = 86400000 ms, one day; the second period passes 90 for every placeholder.
		String json = "{\"accountName\":\"1001\",\"hasError\":false,\"currentCash\":100,\"collateral\":0,\"portfolio\":0,"
				+ "\"margin\":0,\"ordersMargin\":0,\"uncoveredMargin\":0,\"availableToCollateral\":100,\"dailyDiff\":0,"
				+ "\"detailedAccountReports\":{\"0\":" + String.format(PERIOD, 1700000000000L, "100", "100", "100") + ",\"1\":"
				+ String.format(PERIOD, 1700086400000L, "90", "90", "90") + "}}";
		AccountData data = JsonHelper.fromJsonString(json, AccountData.class);

		AccountReportMainTableModel main = new AccountReportMainTableModel();
		main.addData(data);
		CurrencyBalanceReportTableModel balance = new CurrencyBalanceReportTableModel();
		balance.addData(data);
		// With no currency selected, addData leaves the balance model without rows.
		assertEquals(0, balance.getRowCount());
		balance.setSelectedCurrency("ARS");
		// The data is added again after the selection, so the assertions do not depend on whether
		// setSelectedCurrency refills from earlier data.
		balance.addData(data);

		assertEquals(2, main.getRowCount());
		// The second row's column 2 shows "1", the same text as that period's key in the JSON.
		assertEquals("1", main.getValueAt(1, 2));
		assertEquals(2, balance.getRowCount());
		// Both models must show the same column 0 value for the same period.
		assertEquals(main.getValueAt(1, 0), balance.getValueAt(1, 0));
		// ARS available of the second period: 90 formatted with two decimals gives "90.00".
		assertEquals("90.00", balance.getValueAt(1, 1));
		// ARS consumed is 5 in every period, so it shows as "5.00".
		assertEquals("5.00", balance.getValueAt(1, 2));
	}
}
