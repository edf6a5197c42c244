/*
 * Builds a parenthesized DDE formula naming a column, a product and an account, with the DDE
 * server name fetched from the Excel DDE service on each call.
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

public class PositionExcelColumnsTranslator implements
		ExcelFormulaTranslatorInterface {

	private static final Log log = LogFactory.getLog(PositionExcelColumnsTranslator.class);

	@Override
	public StringSelection getFormula(String excelColumn, String excelValue,
			String pcode, String account) {
		try {
			ExcelDDEService excelDDEService;
			excelDDEService = ServiceManager.getInstance()
					.getService(ExcelUpdater.class);

			final String ddeSrvName = excelDDEService.getDdeServerName();

			final StringBuilder result = new StringBuilder();

			// Example: server "SRV", column "p", product "ABC" and account "ACC" give
			// "=(SRV|MyTopic!p?ABC?ACC)"; a null account appends the text "null".
			result.append("=");
			result.append("(");
			result.append(ddeSrvName);
			result.append("|MyTopic!");
			result.append(excelColumn);
			result.append("?");
			result.append(pcode);
			result.append("?");
			result.append(account);
			result.append(")");
			
			return new StringSelection(
					result.toString());
		} catch (ServiceException e) {
			log.error("", e);
		}
		return null;
	}

}
