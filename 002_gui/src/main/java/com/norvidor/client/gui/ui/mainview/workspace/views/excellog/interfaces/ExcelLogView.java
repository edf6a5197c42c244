/*
 * Operations of the Excel log panel: ExcelLogController calls the clean and save methods from
 * button actions, and ExcelLogModel calls addRecord when a log event arrives.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.excellog.interfaces;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.controller.ExcelLogController;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.model.ExcelLogModel;

/**
 * 
 * Class description: Excel Log panel interface definition</p> 
 * 
 */
public interface ExcelLogView extends View<ExcelLogController, ExcelLogModel>
{
	public void cleanErrorLog();
	public void cleanExecutionLog();
	public void saveLogs();
	/**
	 * When called by ExcelLogModel, logType is either ExcelLogEvent.ERROR_LOG_TYPE or
	 * EXECUTION_LOG_TYPE.
	 */
	public void addRecord(int logType, String msg);
}
