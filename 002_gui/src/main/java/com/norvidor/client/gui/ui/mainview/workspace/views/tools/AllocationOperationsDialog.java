/*
 * Allocation flavour of the shared allocation dialog. It passes AllocationType.Allocation to the
 * base class, starts with auto-refresh on, and supplies localized titles, the error-popup title
 * and the action-button name. The base class calls these hooks while building and running the
 * dialog.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.events.external.AllocationType;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.DebugTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AllocationOperationsDialog extends AbstractAllocationDialog {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(AllocationOperationsDialog.class);

	public AllocationOperationsDialog(MainWindow owner) {
		super(owner, AllocationType.Allocation);
		setAutoRefresh(true);
	}

	@Override
	public void setVisible(boolean value) {
		// The stack dump is logged on every call, whether the dialog is being shown or hidden.
		DebugTools.stackDumpInfo(log, "closing down the allocation dialog");
		super.setVisible(value);
	}

	@Override
	protected boolean isAllocation() {
		return true;
	}

	@Override
	protected String getErrorPopupTitle() {
		return Lang.instance().getLocalString(I18N.AbstractAllocationDialog_allocation_error);
	}

	@Override
	protected void addTitle() {
		// The title must be set on the Swing event thread, and this call checks that it is.
		SwingTools.checkEDT(log);
		setTitle(Lang.instance().getLocalString(I18N.AbstractAllocationDialog_allocation_title));
	}

	@Override
	protected String getBottomTableTitle() {
		return Lang.instance().getLocalString(I18N.AbstractAllocationDialog_allocation_downTitle);
	}

	@Override
	protected String getTopTableTitle() {
		return Lang.instance().getLocalString(I18N.AbstractAllocationDialog_allocation_upTitle);
	}

	@Override
	protected String getActionButtonName() {
		// This returns the same localized string that the controller compares against to start
		// allocation, so the two must stay equal.
		return Lang.instance().getLocalString(I18N.AbstractAllocationDialog_allocation_action);
	}

}
