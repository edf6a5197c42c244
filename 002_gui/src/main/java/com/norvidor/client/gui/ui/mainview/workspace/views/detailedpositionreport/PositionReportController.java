/*
 * Loads a detailed position report for the account chosen in the view's combo and pushes it into
 * the model. A search click calls updateAccountReport, which reads the selection on the event
 * thread and fetches the report from RestRiskService inside a SwingWorker. In done() the result is
 * stored through the model and the report tabs are shown, or hidden after any failure or null
 * result.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport;

import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.controller.AccountSelectionController;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.webservices.rest.RestRiskService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PositionReportController extends DefaultViewController implements ActionListener {

	private final static Log log = LogFactory.getLog(AccountSelectionController.class);
	private PositionReportModel model;
	private PositionReportView view;
	/**
	 * Matched against the action command, which for a JButton defaults to its label; the view
	 * labels its search button with this same localized string, so the two must stay in step.
	 */
	private final String searchCommand = Lang.instance().getLocalString(I18N.search);
	private RestRiskService riskService;
	
	public PositionReportController(View theView, ManageableModel theModel) {
		super(theView, theModel);
		riskService = new RestRiskService();
		this.model = (PositionReportModel) theModel;
		// Both casts require the concrete model and PositionReportViewImpl; any other View type
		// throws ClassCastException here.
		this.view = (PositionReportViewImpl) theView;
	}
	
	private RestRiskService getRiskService() {
		return riskService;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals(searchCommand)) {
			updateAccountReport();
		}
	}

	public void updateAccountReport() {

		AccountCombo accountCombo = view.getAccountsCombo();
		if (accountCombo == null) {
			
			model.setDetailedPositionReport(null);
			view.showDetailedPositionReport(false);
			return;
		}

		try {
			final Account account = accountCombo.getSelectedAccount();
			
		
			// A null selection, or the blank entry the view puts first for multi-account lists,
			// clears the report instead of querying.
			if (account == null || account.isEmptyAccount()) {
				model.setDetailedPositionReport(null);
				view.showDetailedPositionReport(false);
				return;
			}
			
			SwingWorker<DetailedPositionReport, Void> sw = new SwingWorker<DetailedPositionReport, Void>() {
				
				@Override
				protected DetailedPositionReport doInBackground() throws Exception {
					// Runs off the event thread so the REST call does not freeze the UI; account
					// is final so the anonymous worker can read it.
					return getDetailedPositionReport(account.getAccountID());					
				}
				
				@Override
				protected void done() {
					
					log.info("Processing position report for account : " + account.getID());
					
					DetailedPositionReport detailedPositionReport = null;
					try {
						// get() wraps a failure from doInBackground in ExecutionException; both
						// caught cases leave the report null and reach the error branch, as does a
						// null reply.
						detailedPositionReport = get();
					} catch (InterruptedException e) {
						log.error("", e);
					} catch (ExecutionException e) {
						log.error("", e);
					}
					if (detailedPositionReport != null) {
					
						model.setDetailedPositionReport(detailedPositionReport);
						view.showDetailedPositionReport(true);
					} else {
						model.setDetailedPositionReport(null);
						view.showDetailedPositionReport(false);
						
						JOptionPane.showMessageDialog(null, Lang.instance().getLocalString(I18N.PositionReportView_error_accessingPositionReportForAccount)+account, 
								Lang.instance().getLocalString(I18N.PositionReportView_positionReport), 
								JOptionPane.ERROR_MESSAGE);
					}					
				}
			};
			sw.execute();			
		} catch (Exception e) {
			// Catches errors raised while reading the selection or starting the worker; errors
			// inside the worker surface in done() instead.
			log.error("Falling here", e);
			model.setDetailedPositionReport(null);
			view.showDetailedPositionReport(false);
			return;
		}		
	}
	
	private DetailedPositionReport getDetailedPositionReport(String accountID) {

		return getRiskService().getDetailedPositionReport(accountID);
	}
}
