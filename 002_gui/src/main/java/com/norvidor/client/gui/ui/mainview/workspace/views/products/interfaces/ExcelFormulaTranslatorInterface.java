/*
 * Declares one method that turns an Excel column, value, pcode and account into clipboard-ready
 * text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces;

import java.awt.datatransfer.StringSelection;

public interface ExcelFormulaTranslatorInterface {
	public StringSelection getFormula(String excelColumn, String excelValue, String pcode, String account);
}
