/*
 * Turns button actions from the Excel log panel into calls on its view. Each recognised action
 * command clears the error log, clears the execution log or saves the logs, and any other command
 * is ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.excellog.controller;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.interfaces.ExcelLogView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * Class description: Controller for the Excel Log Panel</p> 
 * 
 */
public class ExcelLogController extends DefaultViewController implements ActionListener
{
	public ExcelLogController(View view, ManageableModel model) {
		super(view, model);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Matching is exact on the command string. The inherited view is cast on each call, so it
		// must implement ExcelLogView.
		if (e.getActionCommand().equals("cleanErrorsButton"))
			((ExcelLogView) view).cleanErrorLog();
		else if (e.getActionCommand().equals("cleanExecutionsButton"))
			((ExcelLogView) view).cleanExecutionLog();
		else if (e.getActionCommand().equals("saveLogsButton"))
			((ExcelLogView) view).saveLogs();
	}
	
}
