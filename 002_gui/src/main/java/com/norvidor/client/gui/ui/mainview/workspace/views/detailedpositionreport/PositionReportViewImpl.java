/*
 * Builds the position report screen: an account combo and search button on top, and a tabbed pane
 * with a summary table and a detail table, both fed from the same DetailedPositionReport. The
 * combo is filled from UserAccountsManager when that service is ready, and refilled each time the
 * component is enabled. A search click reaches PositionReportController, which calls back
 * setPositionReport and showDetailedPositionReport through the model. Base fonts and row height
 * are captured once after construction so size offsets are applied to fixed originals.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport;

import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util.DetailedPositionReportTable;
import com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util.DetailedPositionReportTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util.PositionReportTable;
import com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util.PositionReportTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.UserQueriesViewImpl;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PositionReportViewImpl  extends BaseViewImpl<PositionReportController, PositionReportModel> 
																	implements PositionReportView {

	private static final Log log = LogFactory.getLog(UserQueriesViewImpl.class);
	
	private AccountCombo accountsCombo;
	private JButton searchButton;	
	private JPanel buttonPanel;
	private JTabbedPane tabbedPane;
	
	private Font accountFont;
	private Font positionReportTableFont;
	private Font positionReportTableHeaderFont;
	private Font mainReportFont = null;
	
	private int accountReportMainTableRowHeight;
	
	private PositionReportTableModel positionReportTableModel;
	private PositionReportTable positionReportTable;
	
	private DetailedPositionReportTableModel detailedPositionReportTableModel;
	private DetailedPositionReportTable detailedPositionReportTable;
	
	public PositionReportViewImpl() {
		
		// Order matters: init must create the button before the controller is attached to it, and
		// setComponentsFont reads fonts from components init creates. When the combo reports a
		// single account, the report is requested at once without a search click.
		SwingTools.checkEDT(log);
		setViewName("PositionReportView");
		init();
		addActionListener(getController());
		setComponentsFont();
		if (getAccountsCombo().isSingleAccount()) {
			getController().updateAccountReport();
		}
	}
	
	@Override
	public void enableComponent() {
		
		SwingTools.checkEDT(log);
		super.enableComponent();
		// Refills the combo so accounts that became available after construction appear once the
		// view is enabled.
		loadAccountsCombo();
	}
	
	public void addActionListener(PositionReportController controller) {
		
		SwingTools.checkEDT(log);
		searchButton.addActionListener(controller);
	}
	
	@Override
	public boolean isEmptyAccount() {
		try {
			// Any exception, including one from a null selection, is treated as an empty account.
			return getAccountsCombo().getSelectedAccount().isEmptyAccount();
		} catch (Exception e) {
			return true;
		}
	}
	
	@Override
	public void showDetailedPositionReport(boolean show) {
		
		// Selecting tab 0 first makes the summary tab the one shown whenever the pane reappears.
		tabbedPane.setSelectedIndex(0);
		tabbedPane.setVisible(show);
	}
	
	@Override
	public void createModelAndController() {
		
		model = new PositionReportModel(this);
		controller = new PositionReportController(this, model);
	}
	
	@Override
	public AccountCombo getAccountsCombo() {
		
		SwingTools.checkEDT(log);
		// Created lazily; the field is assigned before loadAccountsCombo runs, so that method's
		// own calls to getAccountsCombo return this instance instead of recursing.
		if (accountsCombo == null) {
			
			accountsCombo = new AccountCombo(false);
			accountsCombo.setMinimumSize(new Dimension(120, 25));
			loadAccountsCombo();
		}
		return accountsCombo;
	}
	
	@Override
	public void updateFontAndRowHeight() throws ApplicationException {
		
		SwingTools.checkEDT(log);
		
		// Sizes derive from the fonts captured in setComponentsFont plus the current offset, so
		// repeated calls do not compound: a 12-point base with an offset of 2 gives 14 every time.
		int selectedFontSize = accountFont.getSize() + getFontSizeOffset();
		Font selectedDerivedFont = accountFont.deriveFont(accountFont.getStyle(), selectedFontSize);
		accountsCombo.setFont(selectedDerivedFont);
		
        int accountReportMainFontSize = positionReportTableFont.getSize() + getFontSizeOffset();
        Font accountReportMainDerivedFont = positionReportTableFont.deriveFont(positionReportTableFont.getStyle(), accountReportMainFontSize);
        detailedPositionReportTable.setFont(accountReportMainDerivedFont);
        
        // Row height follows the same rule: a base of 16 with an offset of 4 gives 20.
        int accountReportMainRowHeightSize = accountReportMainTableRowHeight + getTableRowHeightOffset();
        detailedPositionReportTable.setRowHeight(accountReportMainRowHeightSize);
        
        int accountReportMainHeaderFontSize = positionReportTableHeaderFont.getSize() + getFontSizeOffset();
        accountReportMainDerivedFont = positionReportTableHeaderFont.deriveFont(positionReportTableHeaderFont.getStyle(), accountReportMainHeaderFontSize);        
        detailedPositionReportTable.getTableHeader().setFont(accountReportMainDerivedFont);
        
        
        int mainReportFontSize = mainReportFont.getSize() + getFontSizeOffset();
        Font mainReportDerivedFont = mainReportFont.deriveFont(mainReportFont.getStyle(), mainReportFontSize);        
        searchButton.setFont(mainReportDerivedFont);        
        
        // Refreshes the UI delegates across the whole view so the new sizes take effect.
        SwingUtilities.updateComponentTreeUI(this);
	}
	
	@Override
	public void setPositionReport(final DetailedPositionReport detailedPositionReport) {
		
		// Both models are emptied first so a new report replaces the old one; a null report leaves
		// both tables empty.
		positionReportTableModel.removeAll();
		detailedPositionReportTableModel.removeAll();
		if (detailedPositionReport != null) {
			positionReportTableModel.addData(detailedPositionReport);
			detailedPositionReportTableModel.addData(detailedPositionReport);
		}
		// Hide the twelfth column of the detailed table
		TableColumnModel tcm = detailedPositionReportTable.getColumnModel();
		// Removing a column from the table's column model only hides it from display, the data
		// stays in the model; the guard skips the call when fewer than twelve columns exist, such
		// as when it is already gone.
		if (tcm.getColumnCount() > 11) {
			detailedPositionReportTable.removeColumn(tcm.getColumn(11));
		}
		showDetailedPositionReport(true);
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	private Collection<Account> buildAccountArray(List<Account> accounts) {

		Collection<Account> result = new ArrayList<Account>();
		// With several accounts a blank SimpleAccount goes first, so index 0 selects no real
		// account and the user must pick one; three accounts yield four items with the blank at
		// index 0. A single account stays alone.
		if (accounts.size() > 1) {
			result.add(new SimpleAccount()); // empty element
		}
		result.addAll(accounts);
		return result;
	}
	
	private List<Account> getSelectedAccounts() {
		
		// Returns null when UserAccountsManager is not ready or the lookup throws, which the
		// caller takes as nothing to load.
		List<Account> accounts = null;
		try {
			if (ServiceManager.getInstance().isReady(UserAccountsManager.class)) {
				UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			
				accounts = accountService.getAllRiskAvailableAccountsList();
			}
		} catch (ServiceException e) {
			log.error("", e);
		}
		return accounts;
	}
	
	private void loadAccountsCombo() {
		
		List<Account> accounts = getSelectedAccounts();
		// A null or empty list leaves the combo's current items untouched.
		if (accounts != null && !accounts.isEmpty()) {
		
			if (getAccountsCombo().getItemCount() > 0) {
			
				getAccountsCombo().removeAllItems();
			}
		 
			getAccountsCombo().setAccounts(buildAccountArray(accounts));
		 
			if (getAccountsCombo().getItemAt(0) != null) {
				
				getAccountsCombo().setSelectedIndex(0);
				// A lone item means a single account with no blank entry, so the combo is locked
				// on it.
				if (getAccountsCombo().getItemCount() == 1) {
					getAccountsCombo().setEnabled(false);
				}
			}
		}
	}
	
	private void init() {
		
		JPanel top = new JPanel();
		top.setBorder(BorderFactory.createLoweredBevelBorder());
		top.setLayout(new FlowLayout(FlowLayout.LEFT));
		top.add(getAccountsCombo());
		buttonPanel = new JPanel();
		searchButton = new JButton(Lang.instance().getLocalString(I18N.search));
		buttonPanel.add(searchButton);
		top.add(buttonPanel);
		
		tabbedPane = new JTabbedPane();
		positionReportTableModel = new PositionReportTableModel();
		positionReportTable = new PositionReportTable(positionReportTableModel);
		JScrollPane mainScrollPane = new JScrollPane(positionReportTable);
		JPanel mainReportPanel = new JPanel(new BorderLayout());
		mainReportPanel.add(mainScrollPane, BorderLayout.CENTER);
		tabbedPane.addTab(Lang.instance().
				getLocalString(I18N.PositionReportView_summary), mainReportPanel);
		
		detailedPositionReportTableModel = new DetailedPositionReportTableModel();
		detailedPositionReportTable = new DetailedPositionReportTable(detailedPositionReportTableModel);
		JScrollPane detailedScrollPane = new JScrollPane(detailedPositionReportTable);
		JPanel detailedReportPanel = new JPanel(new BorderLayout());
		detailedReportPanel.add(detailedScrollPane, BorderLayout.CENTER);
		tabbedPane.addTab(Lang.instance().
				getLocalString(I18N.PositionReportView_detail), detailedReportPanel);
		
		add(top, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
		// The tabs start hidden until a report is shown.
		showDetailedPositionReport(false);
	}
	
	private void setComponentsFont() {
		// Reads accountsCombo directly, so it must already exist, which init ensures through
		// getAccountsCombo.
		accountFont = accountsCombo.getFont();
		positionReportTableFont = detailedPositionReportTable.getFont();
		positionReportTableHeaderFont = detailedPositionReportTable.getTableHeader().getFont();
		accountReportMainTableRowHeight = detailedPositionReportTable.getRowHeight();
		
		mainReportFont = searchButton.getFont();
	}
}
