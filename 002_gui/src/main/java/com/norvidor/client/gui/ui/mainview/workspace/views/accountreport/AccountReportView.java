/*
 * Contract through which the controller and model drive the account report screen: the combos
 * supply the selection, the show methods switch visible sub-reports, and setAccountReport receives
 * fetched data.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport;

import ar.com.primary.rima.ws.api.dto.AccountData;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.CurrencyCombo;

public interface AccountReportView extends View<AccountReportController, AccountReportModel> {
	
	public boolean isEmptyAccount();
	
	public void showAccountReport(boolean show);
	
	public AccountCombo getAccountsCombo();

	public CurrencyCombo getCurrenciesCombo();
	
	public void showMainAccountReport();
	
	public void showSettlementTypeReport(Integer selectedRow);
	
	public void showCurrencyBalanceReport();
	
	public void setAccountReport(AccountData accountReport);
	
	/**
	 * AccountReportModel.removeView calls this so polling ends when the view is removed.
	 */
	public void stopTimer();

	public void changeCurrencySelected(String currency);
	
}
