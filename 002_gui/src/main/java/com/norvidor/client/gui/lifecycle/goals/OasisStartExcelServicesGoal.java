/*
 * Starts the ExcelUpdater service through ServiceStarterGoal, with a one-element list as the only
 * service to start.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.gui.services.excel.outside.manager.ExcelUpdater;
import com.norvidor.client.lifecycle.ServiceStarterGoal;

import java.util.Arrays;

/**
 * Starts the Excel services.
 */
public class OasisStartExcelServicesGoal extends ServiceStarterGoal {

	public OasisStartExcelServicesGoal() {
		super(Arrays.asList(
   				ExcelUpdater.class
			));
	}
}
