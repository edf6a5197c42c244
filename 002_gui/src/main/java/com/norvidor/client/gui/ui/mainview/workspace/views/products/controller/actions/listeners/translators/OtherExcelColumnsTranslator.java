/*
 * Builds a parenthesized DDE formula that refers to one column of one product, fetching the DDE
 * server name from the Excel DDE service on every call.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners.translators;

import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.excel.outside.interfaces.ExcelDDEService;
import com.norvidor.client.gui.services.excel.outside.manager.ExcelUpdater;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ExcelFormulaTranslatorInterface;

import java.awt.datatransfer.StringSelection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OtherExcelColumnsTranslator implements
		ExcelFormulaTranslatorInterface {

	private static final Log log = LogFactory.getLog(OtherExcelColumnsTranslator.class);

	public StringSelection getFormula(String excelColumn, String excelValue,
			String pcode, String account) {
		// Example: server "SRV", column "bid" and product "ABC" give "=(SRV|MyTopic!bid?ABC)";
		// excelValue and account play no part.
		try {
			ExcelDDEService excelDDEService;
			excelDDEService = ServiceManager.getInstance()
					.getService(ExcelUpdater.class);

			final String ddeSrvName = excelDDEService.getDdeServerName();

			final StringBuilder result = new StringBuilder();

			result.append("=");
			result.append("(");
			result.append(ddeSrvName);
			result.append("|MyTopic!");
			result.append(excelColumn);
			result.append("?");
			result.append(pcode);
			result.append(")");
			return new StringSelection(
					result.toString());
		} catch (ServiceException e) {
			log.error(e, e);
		}
		return null;
	}

}
