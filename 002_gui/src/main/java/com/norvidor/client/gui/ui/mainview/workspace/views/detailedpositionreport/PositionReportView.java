/*
 * Contract the controller and model use to reach the position report screen: reading the account
 * combo, filling the report tables, toggling their visibility, and an empty-account check.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport;

import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;

public interface PositionReportView extends View<PositionReportController, PositionReportModel> {

	public abstract boolean isEmptyAccount();

	public abstract AccountCombo getAccountsCombo();
	
	public abstract void setPositionReport(DetailedPositionReport detailedPositionReport);
	 
	public abstract void showDetailedPositionReport(boolean show);
}
