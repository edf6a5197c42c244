/*
 * Polls the account report for the account picked in the view. Picking an account starts a Swing
 * Timer. Each tick runs a SwingWorker that fetches AccountData from RestRiskService off the event
 * thread and hands the result to the model, which pushes it to the view. The timer field is shared
 * state: a new selection stops and replaces it, and done() keeps a result only if the timer that
 * fired it is still the current one. Action commands switch between the main and currency balance
 * sub-reports, and list selection shows the settlement type report for a row.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport;

import ar.com.primary.rima.ws.api.dto.AccountData;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.CurrencyCombo;
import com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model.ErrorAlertFrame;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.webservices.rest.RestRiskService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountReportController extends DefaultViewController implements ItemListener, ActionListener, ListSelectionListener{
	
	private static final Log log = LogFactory.getLog(AccountReportController.class);

	private AccountReportModel model;
	private AccountReportView view;
	private RestRiskService riskService = new RestRiskService();
	private Timer timer;
    /**
     * Milliseconds between repeated fetches, read once from configuration when the controller is
     * built.
     */
    private int delay;
    
    /**
     * Localized labels that actionPerformed compares against, so the buttons' action commands must
     * carry exactly this text.
     */
    final String MAIN_ACCOUNT_REPORT = Lang.instance().getLocalString(I18N.AccountReportView_accountReport);
    final String CURRENCY_STOCK_REPORT = Lang.instance().getLocalString(I18N.AccountReportView_currencyBalanceReport);
	
	AccountReportController(  View<?, ?> view, ManageableModel model ) {
		super( view, model );
		this.model = (AccountReportModel) model;
		// Casts to the concrete view class, so any other View implementation fails here with
		// ClassCastException.
		this.view = (AccountReportViewImpl) view;
		this.delay = 
				SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAccountReportWebServiceDelay();
    }
	
	private RestRiskService getRiskService(){
		return riskService;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED refreshes, so the DESELECTED event for the previous item does not start a
		// second fetch.
		if (e.getStateChange() == ItemEvent.SELECTED){
			updateAccountReport();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Commands matching neither label are ignored.
		if(e.getActionCommand().equals(MAIN_ACCOUNT_REPORT)){
			view.showMainAccountReport();
		}else if(e.getActionCommand().equals(CURRENCY_STOCK_REPORT)){
			view.showCurrencyBalanceReport();
		}
	}
	
	private void updateAccountReport(){
		AccountCombo accountCombo = view.getAccountsCombo();
		CurrencyCombo currencyCombo = view.getCurrenciesCombo();
		
		// With no account combo there is nothing to poll, so the timer is dropped and the report
		// is cleared and hidden.
		if(accountCombo==null){
			if(timer!=null){
				timer.stop();
				timer = null;
			}
			model.setAccountReport(null);
			view.showAccountReport(false);
			return;
		}
		try {
			Account account = accountCombo.getSelectedAccount();
			if(account!=null && !account.isEmptyAccount()){
				
				final String currency = currencyCombo.getSelectedCurrency();
				view.changeCurrencySelected(currency);
				
				// Each tick builds a fresh SwingWorker: doInBackground calls the web service off
				// the event thread, and done() runs back on it.
				ActionListener taskPerformer = evt -> {
					SwingWorker<AccountData, Void> sw = new SwingWorker<AccountData, Void>() {
						@Override
						protected AccountData doInBackground() throws Exception {
							return getAccountReport(account.getAccountID());
						}
						@Override
						protected void done() {
							// Results from a timer that has since been stopped or replaced are dropped.
							if (evt.getSource() != timer) {
								return;
							}
							// A failing get() is logged and leaves this null, which sends the flow
							// to the error alert below.
							AccountData accountReport = null;
			            	try {
			            		accountReport = get();
			            	} catch (Exception e) {
			            		log.error("", e);
			            	}

			            	// The report is shown only if it is non-null and not flagged with an
			            	// error; otherwise an alert is raised with the account appended to the
			            	// message.
			            	if ( accountReport != null && !accountReport.getHasError()){
			        			log.debug("..Got result for account " + accountReport.getAccountName());
			                    model.setAccountReport(accountReport);
			                    view.showAccountReport(true);
			            	}
			            	else{
			            		String title 		= 	Lang.instance().getLocalString(I18N.AccountReportView_accountReport_AccountStatement);
								String message		= 		Lang.instance().getLocalString(I18N.AccountReportView_error_accessingStatementForAccount) + account;
			            		ErrorAlertFrame.addErrorIfConnected(new Date(), title, "", message);
			            	}
			            }
					};
					sw.execute();
				};
				
		        // The old timer is cleared first so only one poll runs; its still-pending workers
		        // then fail the source check in done().
		        stopTimer();
				timer = new Timer(delay, taskPerformer);
				// With an initial delay of 0 the first fetch fires at once, then every delay ms
				// after that.
				timer.setInitialDelay(0);
				// If account is a Empty Account, don't repeat updates
				timer.setRepeats(!account.isEmptyAccount());
				timer.start();
			}
			else{
				// A null or empty account clears the report and stops polling.
				stopTimer();
				model.setAccountReport(null);
        		view.showAccountReport(false);
			}
		} catch (NoSuchAccountException e) {
			// An account the combo cannot resolve is treated like no selection.
			stopTimer();
			model.setAccountReport(null);
    		view.showAccountReport(false);
		}
	}

	/**
	 * Nulls the field as well as stopping it, so results from workers started by this timer are
	 * dropped in done().
	 */
	synchronized void stopTimer() {
	    log.info("stopTimer() ");
		if (timer != null) {
			log.info("calling timer.stop()");
			timer.stop();
			timer = null;
		}
	}

	private AccountData getAccountReport(String accountID){
		return getRiskService().getAccountReport(accountID);
	}
	
	public List<String> getCurrencies() {
		return getRiskService().getCurrencies();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Waits until the selection settles; with several rows selected, the lowest index is used.
		if (e.getValueIsAdjusting())
			return;
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (!lsm.isSelectionEmpty()) {
            int selectedRow = lsm.getMinSelectionIndex();
            view.showSettlementTypeReport(selectedRow);
        }
	}

}
