package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.gui.services.excel.outside.helpers.ProductNameConverter;
import com.norvidor.client.gui.util.ExcelFormatterTranslator;

import org.junit.jupiter.api.Test;

/**
 * Rules of the Excel link: a sheet entry is the same entry for the same product, account and side; column
 * letters and product names convert to and from the sheet's form.
 */
class ExcelEntryRulesTest {

	@Test
	void entriesMatchByProductAccountAndSide() {
		BufferEntry bid = new BufferEntry("product<>X?account<>7?accion<>SLOBID?price<>10?size<>5?autorefill<>y");
		BufferEntry bidOut = new BufferEntry("product<>X?account<>7?accion<>BIDOUT?price<>11?size<>1?autorefill<>n");
		BufferEntry offer = new BufferEntry("product<>X?account<>7?accion<>SLOOFFER?price<>10?size<>5?autorefill<>n");
		assertEquals(bid, bidOut);
		assertEquals(bid.hashCode(), bidOut.hashCode());
		assertNotEquals(bid, offer);
		assertTrue(bid.isAutorefilled());
		assertEquals("10", bid.getPrice());
	}

	@Test
	void columnLettersAndNamesRoundTrip() {
		assertEquals("28", ExcelFormatterTranslator.translateColName("ab"));
		assertEquals("AB", ExcelFormatterTranslator.translateColNbrToName("28"));
		assertEquals("Z", ExcelFormatterTranslator.translateColNbrToName("26"));
		ProductNameConverter converter = new ProductNameConverter();
		assertEquals("MERV - GGAL", converter.convertProductNameFromExcelToApp(converter.convertProductNameFromAppToExcel("MERV - GGAL")));
	}
}
