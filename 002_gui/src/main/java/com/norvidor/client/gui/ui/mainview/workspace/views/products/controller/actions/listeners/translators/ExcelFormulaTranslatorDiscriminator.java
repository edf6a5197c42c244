/*
 * Maps DDE column names, by exact and case-sensitive match, to the type constant DGListener uses
 * to select a formula translator. The map is filled once in the constructor and is only read
 * afterwards by discriminate.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners.translators;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maps which type of ExcelFormulaTranslator it should be used per
 * excel column.
 * 
 */
public class ExcelFormulaTranslatorDiscriminator {

	/**
	 * These short codes are the keys of DGListener's translator map, and DGListener compares
	 * results against these constants.
	 */
	public static final String POSITION_EXCEL_COLUMNS = "PEC";
	public static final String TIME_EXCEL_COLUMNS = "TEC";
	public static final String OTHER_EXCEL_COLUMNS = "OEC";

	private Map<String, String> map;

	public ExcelFormulaTranslatorDiscriminator() {
		map = new HashMap<String, String>();
		
		loadTranslationMap();
	}

	private void loadTranslationMap() {
		// Columns mapped to POSITION_EXCEL_COLUMNS make DGListener pass the selected account,
		// giving formulas with an extra "?account" segment.
		map.put("rc", POSITION_EXCEL_COLUMNS);
		map.put("p", POSITION_EXCEL_COLUMNS);
		map.put("pppc", POSITION_EXCEL_COLUMNS);
		map.put("pppv", POSITION_EXCEL_COLUMNS);
		map.put("ta", POSITION_EXCEL_COLUMNS);
		map.put("ra", POSITION_EXCEL_COLUMNS);

		// The remaining columns use the other type, whose formula carries only the column and the
		// product code.
		map.put("nom", OTHER_EXCEL_COLUMNS);
		map.put("bpr", OTHER_EXCEL_COLUMNS);
		map.put("opr", OTHER_EXCEL_COLUMNS);
		map.put("bsi", OTHER_EXCEL_COLUMNS);
		map.put("osi", OTHER_EXCEL_COLUMNS);
		map.put("lst", OTHER_EXCEL_COLUMNS);
		map.put("lsz", OTHER_EXCEL_COLUMNS);
		map.put("hgh", OTHER_EXCEL_COLUMNS);
		map.put("low", OTHER_EXCEL_COLUMNS);
		map.put("chg", OTHER_EXCEL_COLUMNS);
		map.put("chgp", OTHER_EXCEL_COLUMNS);
		map.put("opn", OTHER_EXCEL_COLUMNS);
		map.put("sttl", OTHER_EXCEL_COLUMNS);
		map.put("ipn", OTHER_EXCEL_COLUMNS);
		map.put("ltu", OTHER_EXCEL_COLUMNS);
		map.put("vol", OTHER_EXCEL_COLUMNS);
		map.put("vole", OTHER_EXCEL_COLUMNS);
		map.put("voln", OTHER_EXCEL_COLUMNS);
		map.put("ccy", OTHER_EXCEL_COLUMNS);
		map.put("rp", OTHER_EXCEL_COLUMNS);
		map.put("ba", OTHER_EXCEL_COLUMNS);
		map.put("oa", OTHER_EXCEL_COLUMNS);
		map.put("bid", OTHER_EXCEL_COLUMNS);
		map.put("oid", OTHER_EXCEL_COLUMNS);
		map.put("mkt", OTHER_EXCEL_COLUMNS);
		map.put("ms", OTHER_EXCEL_COLUMNS);
		map.put("ltd", OTHER_EXCEL_COLUMNS);
		map.put("md", OTHER_EXCEL_COLUMNS);
		map.put("clo", OTHER_EXCEL_COLUMNS);
		map.put("cpx", OTHER_EXCEL_COLUMNS);
		map.put("stk", OTHER_EXCEL_COLUMNS);
		map.put("typ", OTHER_EXCEL_COLUMNS);
		map.put("oi", OTHER_EXCEL_COLUMNS);
		map.put("br", OTHER_EXCEL_COLUMNS);
		map.put("sr", OTHER_EXCEL_COLUMNS);
		map.put("lr", OTHER_EXCEL_COLUMNS);
		map.put("pppi", OTHER_EXCEL_COLUMNS);
		map.put("tna_lp", OTHER_EXCEL_COLUMNS);
		map.put("tna_bp", OTHER_EXCEL_COLUMNS);
		map.put("tna_op", OTHER_EXCEL_COLUMNS);
		map.put("lp_eqv", OTHER_EXCEL_COLUMNS);
		map.put("bp_eqv", OTHER_EXCEL_COLUMNS);
		map.put("op_eqv", OTHER_EXCEL_COLUMNS);
		map.put("settl_eqv", OTHER_EXCEL_COLUMNS);
	}

	/**
	 * Returns null for any column not listed, e.g. "xyz"; a null argument also returns null, since
	 * HashMap accepts null keys.
	 */
	public String discriminate(String excelColumn) {
		return map.get(excelColumn);
	}

}
