/*
 * Default factory that ExcelAbstractFactory starts with; each call returns a new ActionProcessor.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.gui.services.excel.dde.manager.helpers.ActionProcessor;

public class DefaultExcelConfigurableFactory extends ExcelAbstractFactory {

	@Override
	public ActionProcessor getActionProcessor() {
		return new ActionProcessor();
	}

}
