/*
 * Reads a detailed position report with one FUTURE instrument whose two items are listed in the
 * JSON in this order: first one without settlType, then one with settlType 0. The model must give
 * five rows. The item with settlType comes in row 2 and the item without it comes after, in row 3,
 * with a blank first column. Only rows 1 to 3 are checked.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.JsonHelper;

import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;

import org.junit.jupiter.api.Test;

/** Detailed position report: an instrument's items are listed by settlement type, an item without one last with a blank label. */
class DetailedPositionReportTableModelTest {

	/**
	 * The first item has no settlType or settlementDate and a totalCurrentSize of 7; the second
	 * has settlType 0 and a totalCurrentSize of 11. The instrument's current size is 18 = 7 + 11.
	 */
	private static final String JSON = "{\"report\":{\"FUTURE\":{\"DLR/MAR27\":{\"instrumentInitialSize\":10,\"instrumentFilledSize\":8,"
			+ "\"instrumentCurrentSize\":18,\"instrumentMarketValue\":18810000,\"detailedPositions\":["
			+ "{\"marketPrice\":1045,\"currency\":\"ARS\",\"exchangeRate\":1,\"totalInitialSize\":4,\"totalFilledSize\":3,\"totalCurrentSize\":7},"
			+ "{\"settlType\":0,\"settlementDate\":1700000000000,\"marketPrice\":1045,\"currency\":\"ARS\",\"exchangeRate\":1,"
			+ "\"totalInitialSize\":6,\"totalFilledSize\":5,\"totalCurrentSize\":11}]}}},"
			+ "\"totalDailyDiffPlain\":0,\"totalMarketValue\":18810000}";

	@Test
	void itemWithoutSettlementTypeIsListedLast() {
		// Grouping is switched off so sizes are compared as plain digits.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		DetailedPositionReportTableModel model = new DetailedPositionReportTableModel();

		model.addData(JsonHelper.fromJsonString(JSON, DetailedPositionReport.class));

		assertEquals(5, model.getRowCount());
		assertEquals("DLR/MAR27", model.getValueAt(1, 0));
		// Row 2 holds the item with settlType 0, shown by its size 11 in column 3.
		assertEquals("11", model.getValueAt(2, 3));
		// Row 3 holds the item without settlType: a blank label and size 7, although that item
		// came first in the JSON.
		assertEquals("", model.getValueAt(3, 0));
		assertEquals("7", model.getValueAt(3, 3));
	}
}
