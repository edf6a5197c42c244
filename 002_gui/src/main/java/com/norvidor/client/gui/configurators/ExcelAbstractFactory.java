/*
 * Process-wide, replaceable factory for ActionProcessor objects. The static instance starts as
 * DefaultExcelConfigurableFactory, and setInstance swaps it for every later getInstance caller.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.gui.services.excel.dde.manager.helpers.ActionProcessor;

public abstract class ExcelAbstractFactory {
	private static ExcelAbstractFactory instance = new DefaultExcelConfigurableFactory();
	
	public static ExcelAbstractFactory getInstance() {
		return instance;
	}

	public static void setInstance(ExcelAbstractFactory instanceToSet) {
		instance = instanceToSet;
	}

	public abstract ActionProcessor getActionProcessor();

}
