/*
 * Builds a DDE formula for a column and a product without surrounding parentheses, with the DDE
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

public class TimeExcelColumnsTranslator implements
		ExcelFormulaTranslatorInterface {

	private static final Log log = LogFactory.getLog(TimeExcelColumnsTranslator.class);
	
	@Override
	public StringSelection getFormula(String excelColumn, String excelValue,
			String pcode, String account) {
		try {
			ExcelDDEService excelDDEService;
			excelDDEService = ServiceManager.getInstance()
					.getService(ExcelUpdater.class);

			final String ddeSrvName = excelDDEService.getDdeServerName();

			final StringBuilder result = new StringBuilder();

			// Example: server "SRV", column "ltu" and product "ABC" give "=SRV|MyTopic!ltu?ABC";
			// excelValue and account are not used.
			result.append("=");
			result.append(ddeSrvName);
			result.append("|MyTopic!");
			result.append(excelColumn);
			result.append("?");
			result.append(pcode);

			return new StringSelection(
					result.toString());
		} catch (ServiceException e) {
			log.error(e, e);
		}
		return null;
	}

}
