/*
 * Reads a detailed position report with one FUTURE instrument holding one bought position into its
 * DTO and feeds it to the position model. The model must give three rows. Row 1 names the
 * instrument and shows its current size 18 in column 3. Row 2, with a blank first column, repeats
 * column 6 of the instrument row, since there is only one instrument to add up.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.JsonHelper;

import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;

import org.junit.jupiter.api.Test;

/** Detailed position report: the risk service's JSON, read into its DTO, gives a title row per contract type, a row per instrument and a total row. */
class PositionReportTableModelTest {

	/**
	 * One position, settlType 0: it bought 10 initial and 8 filled for a current 18, with nothing
	 * sold, so the totals equal the buy side. The market value is 18810000 and the daily
	 * difference is 47000 at both instrument and report level.
	 */
	private static final String JSON = "{\"report\":{\"FUTURE\":{\"DLR/MAR27\":{\"instrumentInitialSize\":10,\"instrumentFilledSize\":8,"
			+ "\"instrumentCurrentSize\":18,\"instrumentMarketValue\":18810000,\"detailedPositions\":[{\"settlType\":0,"
			+ "\"settlementDate\":1700000000000,\"marketPrice\":1045,\"currency\":\"ARS\",\"exchangeRate\":1,\"buyInitialSize\":10,"
			+ "\"buyFilledSize\":8,\"buyCurrentSize\":18,\"sellInitialSize\":0,\"sellFilledSize\":0,\"sellCurrentSize\":0,"
			+ "\"totalInitialSize\":10,\"totalFilledSize\":8,\"totalCurrentSize\":18,\"detailedDailyDiff\":{\"totalDailyDiff\":47000,"
			+ "\"totalDailyDiffPlain\":47000,\"buyPricePPPDiff\":-0.4,\"buyDailyDiff\":-3000,\"buyDailyDiffPlain\":-3000,"
			+ "\"sellPricePPPDiff\":0,\"sellDailyDiff\":0,\"sellDailyDiffPlain\":0}}]}}},"
			+ "\"totalDailyDiffPlain\":47000,\"totalMarketValue\":18810000}";

	@Test
	void reportFromRiskServiceFillsTitleInstrumentAndTotalRows() {
		// Grouping is switched off so sizes are compared as plain digits.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		PositionReportTableModel model = new PositionReportTableModel();

		model.addData(JsonHelper.fromJsonString(JSON, DetailedPositionReport.class));

		assertEquals(3, model.getRowCount());
		assertEquals("DLR/MAR27", model.getValueAt(1, 0));
		// Column 3 of the instrument row is the current size, 18 = buy 18 + sell 0.
		assertEquals("18", model.getValueAt(1, 3));
		assertEquals("", model.getValueAt(2, 0));
		// With a single instrument, the total row's column 6 must equal the instrument row's.
		assertEquals(model.getValueAt(1, 6), model.getValueAt(2, 6));
	}
}
