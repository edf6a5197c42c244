/*
 * Swing view that shows a risk report for one account picked from a combo. The report area is a
 * split pane with the main report or a settlement-type breakdown on the left and collateral on the
 * right, plus a separate currency-balance panel. The constructor builds every component in init,
 * registers the controller as listener, then snapshots the original fonts and row heights so
 * updateFontAndRowHeight can rebuild sizes from offsets. setAccountReport refills all table models
 * from one AccountData. showMainAccountReport, showSettlementTypeReport and
 * showCurrencyBalanceReport switch what is visible, sharing the showCurrencyStock flag and the
 * remembered currentSettlTypeView period.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport;

import ar.com.primary.rima.ws.api.dto.AccountData;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.comp.view.CurrencyCombo;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util.AccountReportMainTable;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util.AccountReportMainTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util.CollateralReportTable;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util.CollateralReportTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util.CurrencyBalanceReportTable;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util.CurrencyBalanceReportTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util.SettlTypeReportTable;
import com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util.SettlTypeReportTableModel;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountReportViewImpl extends BaseViewImpl<AccountReportController, AccountReportModel> implements AccountReportView{
	
	private static final Log log = LogFactory.getLog(AccountReportViewImpl.class);
	
	private AccountCombo accountsCombo;
	
	private JButton mainReport;
	private JButton currencyBalanceReport;
	/**
	 * Holds both report buttons; showAccountReport shows or hides the whole panel as one unit.
	 */
	private JPanel buttonPanel;
	
	/**
	 * Left side shows either the main table or the settlement-type table through leftPane; right
	 * side always shows collateral. It is added to CENTER only when the report is shown outside
	 * currency mode.
	 */
	private JSplitPane reportPanel;
	/**
	 * Alternative CENTER content; it is only placed in the layout by showAccountReport while
	 * showCurrencyStock is true.
	 */
	private JPanel currencyBalancePanel;
	
	//we need an 'special' title for each part of the report
	private JLabel leftTitle;
	private JLabel rightTitle;
	
	//keep a reference to the left scroll pane, used to switch the table shown in it
	private JScrollPane leftPane;
	
	//original swing fonts of the components
	private Font accountFont;
	private Font accountReportMainTableFont;
	private Font accountReportMainTableHeaderFont;
	
	private Font collateralTableFont;
	private Font collateralTableHeaderFont;
	
	private Font settlTypeReportTableFont;
	private Font settlTypeReportTableHeaderFont;
	
	private Font currencyBalanceReportTableFont;
	private Font currencyBalanceReportTableHeaderFont;
	
	private Font mainReportFont;
	
	private Font leftTitleFont;
	private Font rightTitleFont = null; 
	
	
	//original swing row height of the tables
	private int accountReportMainTableRowHeight;
	private int settlTypeReportTableRowHeight;
	private int collateralTableRowHeight;
	private int currencyBalanceReportTableRowHeight;
	
	/**
	 * Last AccountData received, null until the first setAccountReport; later calls compare
	 * account names against it and the show methods refill their tables from it.
	 */
	private AccountData accountReport;
	
	private AccountReportMainTableModel accountReportMainTableModel;
	private AccountReportMainTable accountReportMainTable;
	
	private CollateralReportTableModel collateralTableModel;
	private CollateralReportTable collateralTable;
	
	private SettlTypeReportTableModel settlTypeReportTableModel;
	private SettlTypeReportTable settlTypeReportTable;
	
	//Stock by currency
	private CurrencyCombo currencyCombo;
	private CurrencyBalanceReportTableModel currencyBalanceReportTableModel;
	private CurrencyBalanceReportTable currencyBalanceReportTable;
	
	private final String ACCOUNT_REPORT = Lang.instance().getLocalString(I18N.AccountReportView_accountReport);
	private final String COLLATERAL_REPORT = Lang.instance().getLocalString(I18N.AccountReportView_collateralReport);
	
	/**
	 * Period of the last settlement-type drill-down, null until showSettlementTypeReport runs;
	 * setAccountReport uses it to rebuild the settlement-type table on every refresh.
	 */
	private Integer currentSettlTypeView = null;
	/**
	 * True while the currency-balance panel is the chosen view; it decides which panel
	 * showAccountReport adds and whether the currency combo is visible.
	 */
	private Boolean showCurrencyStock = false;
	
	/**
	 * Order matters: init creates every component that addActionListener and setComponentsFont
	 * dereference, and the font snapshot is taken before any size offset has been applied.
	 */
	public AccountReportViewImpl() {
		super();
		SwingTools.checkEDT(log);
		setViewName("AccountReportView");
		init();
		// Listeners are registered after init, so the initial selection that loadAccountsCombo
		// makes while building the combo is never delivered to the controller.
		addActionListener(getController());
		setComponentsFont();
	}
	
	@Override
    public boolean hasActiveDependentServices() {
	    SwingTools.checkEDT(log);
	    return model.hasDependingServicesActives();
    }
	
	private void addActionListener(AccountReportController controller){
		SwingTools.checkEDT(log);
		accountsCombo.addItemListener(controller);
		currencyCombo.addItemListener(controller);
		mainReport.addActionListener(controller);
		currencyBalanceReport.addActionListener(controller);
		// Row selections in the main report table are delivered to the controller as list
		// selection events.
		this.accountReportMainTable.getSelectionModel().addListSelectionListener(controller);
	}
	
	@Override
	public boolean isEmptyAccount(){
		// In a combo with several accounts, the first entry is the SimpleAccount placeholder that
		// buildAccountArray inserts.
		return this.getAccountsCombo().getSelectedAccount().isEmptyAccount();
	}
	
	@Override
	public void showAccountReport(final boolean show){
		// reportPanel is always hidden first and only made visible again in non-currency mode.
		// Example: show true with showCurrencyStock false adds reportPanel and shows it; show true
		// with showCurrencyStock true adds currencyBalancePanel and leaves reportPanel hidden.
		// BorderLayout lays out only the last component added at CENTER.
		buttonPanel.setVisible(show);
		reportPanel.setVisible(false);
		currencyCombo.setVisible(showCurrencyStock);
		
		if((show) && (!showCurrencyStock)){
			add(reportPanel, BorderLayout.CENTER);
			reportPanel.setVisible(show);
		}
		
		if(showCurrencyStock){
			add(currencyBalancePanel, BorderLayout.CENTER);
		}
	}
	

	@Override
	public void createModelAndController(){
		// The model is built first because the controller receives it along with this view.
		model = new AccountReportModel(this);
		controller = new AccountReportController(this, model);
		
	}
	
    /**
     * Gets the accounts combo.
     *
     * @return the accounts combo.
     */
    @Override
    public AccountCombo getAccountsCombo() {
       	SwingTools.checkEDT(log);
    	// Lazy creation: the field is assigned before loadAccountsCombo runs, so the nested
    	// getAccountsCombo calls inside it return this same instance instead of recursing.
    	if(accountsCombo == null){
    		accountsCombo = new AccountCombo(false);
    		accountsCombo.setMinimumSize(new Dimension(120, 25));
    		loadAccountsCombo();
    	}
    	return accountsCombo;
    }
    
    /**
     * Gets the currencies combo.
     *
     * @return the currencies combo.
     */
    @Override
    public CurrencyCombo getCurrenciesCombo() {
       	SwingTools.checkEDT(log);
    	// Same lazy pattern as the accounts combo; loadCurrenciesCombo asks the controller for the
    	// list, and any failure leaves the combo empty.
    	if(currencyCombo == null){
    		currencyCombo = new CurrencyCombo();
    		currencyCombo.setMinimumSize(new Dimension(120, 25));
    		loadCurrenciesCombo();
    	}
    	return currencyCombo;
    }
	
	@Override
	public void updateFontAndRowHeight() throws ApplicationException {
    	SwingTools.checkEDT(log);
    	// Every size is derived from the snapshots taken in setComponentsFont, so repeated calls
    	// do not compound. Example: base 12 with offset 2 gives 14, and a second call with offset
    	// 2 still gives 14.
    	int fontSize = 0;
		
		//Account
    	fontSize = this.accountFont.getSize()+this.getFontSizeOffset();
		Font font = this.accountFont.deriveFont(this.accountFont.getStyle(), fontSize);
		accountsCombo.setFont(font);
		
		//Account-currency
		currencyCombo.setFont(font);
		
		//accountReportMainTable
		fontSize = this.accountReportMainTableFont.getSize()+this.getFontSizeOffset();
		Font derivedFont = this.accountReportMainTableFont.deriveFont(this.accountReportMainTableFont.getStyle(), fontSize);
		this.accountReportMainTable.setFont(derivedFont);
		// Row heights follow the same rule as fonts. Example: an original height of 16 with an
		// offset of 4 gives 20.
		int rowHeight = this.accountReportMainTableRowHeight + this.getTableRowHeightOffset();
		this.accountReportMainTable.setRowHeight(rowHeight);
		
		fontSize = this.accountReportMainTableHeaderFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.accountReportMainTableHeaderFont.deriveFont(this.accountReportMainTableHeaderFont.getStyle(), fontSize);
		this.accountReportMainTable.getTableHeader().setFont(derivedFont);
		
		//collateralTable
		fontSize = this.collateralTableFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.collateralTableFont.deriveFont(this.collateralTableFont.getStyle(), fontSize);
		this.collateralTable.setFont(derivedFont);
		rowHeight = this.collateralTableRowHeight + this.getTableRowHeightOffset();
		this.collateralTable.setRowHeight(rowHeight);
		
		fontSize = this.collateralTableHeaderFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.collateralTableHeaderFont.deriveFont(this.collateralTableHeaderFont.getStyle(), fontSize);
		this.collateralTable.getTableHeader().setFont(derivedFont);
		
		//settlTypeReportTable
		fontSize = this.settlTypeReportTableFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.settlTypeReportTableFont.deriveFont(this.settlTypeReportTableFont.getStyle(), fontSize);
		this.settlTypeReportTable.setFont(derivedFont);
		rowHeight = this.settlTypeReportTableRowHeight + this.getTableRowHeightOffset();
		this.settlTypeReportTable.setRowHeight(rowHeight);
		
		fontSize = this.settlTypeReportTableHeaderFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.settlTypeReportTableHeaderFont.deriveFont(this.settlTypeReportTableHeaderFont.getStyle(), fontSize);
		this.settlTypeReportTable.getTableHeader().setFont(derivedFont);
		
		//currencyBalanceReportTable
		fontSize = this.currencyBalanceReportTableFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.currencyBalanceReportTableFont.deriveFont(this.currencyBalanceReportTableFont.getStyle(), fontSize);
		this.currencyBalanceReportTable.setFont(derivedFont);
		rowHeight = this.currencyBalanceReportTableRowHeight + this.getTableRowHeightOffset();
		this.currencyBalanceReportTable.setRowHeight(rowHeight);
		
		fontSize = this.currencyBalanceReportTableHeaderFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.currencyBalanceReportTableHeaderFont.deriveFont(this.currencyBalanceReportTableHeaderFont.getStyle(), fontSize);
		this.currencyBalanceReportTable.getTableHeader().setFont(derivedFont);
		
		// Buttons
		fontSize = this.mainReportFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.mainReportFont.deriveFont(this.mainReportFont.getStyle(), fontSize);
		this.mainReport.setFont(derivedFont);
		
		fontSize = this.leftTitleFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.leftTitleFont.deriveFont(this.leftTitleFont.getStyle(), fontSize);
		this.leftTitle.setFont(derivedFont);
		
		fontSize = this.rightTitleFont.getSize()+this.getFontSizeOffset();
		derivedFont = this.rightTitleFont.deriveFont(this.rightTitleFont.getStyle(), fontSize);
		this.rightTitle.setFont(derivedFont);
		
		// deriveFont returns plain Font objects, so this look-and-feel refresh of the whole tree
		// keeps the fonts set above.
		SwingUtilities.updateComponentTreeUI(this);
	}
	
	@Override
	public void showMainAccountReport(){
		// Restores an even split, undoing the pixel location set by showCurrencyBalanceReport.
		this.reportPanel.setDividerLocation(0.5);
		this.reportPanel.setVisible(true);
    	currencyBalancePanel.setVisible(false);
    	
    	// Leaves currency mode, so later showAccountReport calls put the split pane back in
    	// CENTER.
    	showCurrencyStock = false;
    	currencyCombo.setVisible(showCurrencyStock);
    	
		// Main Report
		if(accountReport != null){
			this.leftTitle.setText(this.controller.MAIN_ACCOUNT_REPORT);
			this.accountReportMainTableModel.removeAll();
			this.accountReportMainTableModel.addData(accountReport);
			// Swaps the left viewport back from the settlement-type table to the main table.
			this.leftPane.setViewportView(this.accountReportMainTable);
		}
    }
    
	@Override
    public void showSettlementTypeReport(final Integer selectedRow){
    	// The main table model holds the period as text in column 2 and the settlement date in
    	// column 0. The period must parse as an integer, otherwise new Integer throws
    	// NumberFormatException.
    	Integer period = new Integer((String)accountReportMainTable.getModel().getValueAt(selectedRow.intValue(), 2));
    	String settlementDate = (String) accountReportMainTable.getModel().getValueAt(selectedRow,0);
    	
    	
		this.reportPanel.setDividerLocation(0.5);
		this.reportPanel.setVisible(true);
    	currencyBalancePanel.setVisible(false);
    	
    	showCurrencyStock = false;
    	currencyCombo.setVisible(showCurrencyStock);
    	
		// Remembered so that later setAccountReport refreshes rebuild this same breakdown.
		currentSettlTypeView = period;
		this.leftTitle.setText(ACCOUNT_REPORT+ " - " + settlementDate);
		this.settlTypeReportTableModel.removeAll();
		this.settlTypeReportTableModel.addData(period, this.accountReport);
		
		this.leftPane.setViewportView(this.settlTypeReportTable);
    }

	@Override
    public void showCurrencyBalanceReport(){
		
		//only one panel visible
    	reportPanel.setDividerLocation(1);
    	reportPanel.setVisible(false);
    	currencyBalancePanel.setVisible(true);
    	
    	//It make appear currency combo
    	showCurrencyStock = true;
    	currencyCombo.setVisible(showCurrencyStock);
    	
    	// Filled from the stored report, so the table shows whatever setAccountReport last
    	// received.
    	this.currencyBalanceReportTableModel.removeAll();
    	this.currencyBalanceReportTableModel.addData(this.accountReport);
    	
    	//refresh view
    	showAccountReport(true);
    }
	
	@Override
	public void setAccountReport(AccountData accountReport){
		// All four models are cleared first, so a null report leaves every table empty.
		this.accountReportMainTableModel.removeAll();
    	this.collateralTableModel.removeAll();
    	this.settlTypeReportTableModel.removeAll();
    	this.currencyBalanceReportTableModel.removeAll();
		
		if(accountReport != null){
			this.accountReportMainTableModel.addData(accountReport);
			this.collateralTableModel.addData(accountReport);
			this.currencyBalanceReportTableModel.addData(accountReport);
			
			// The settlement-type table is refilled only after a drill-down has chosen a period.
			if(currentSettlTypeView != null){
				this.settlTypeReportTableModel.addData(currentSettlTypeView, accountReport);
			}
		}
		
		//refresh view
		this.showAccountReport(true);
        
		//if we have different accounts, return to main report
		boolean differenteAccount = (this.accountReport == null) ||
			(
					this.accountReport != null && accountReport != null &&
						!this.accountReport.getAccountName().equals(accountReport.getAccountName())
			);
		
		// The change test uses the previous report, so it must run before this overwrite. Example:
		// previous null gives true; names A then B give true; same name gives false and keeps the
		// current drill-down or currency view; a null new report with a non-null previous one
		// gives false.
		this.accountReport = accountReport;
		
		if(differenteAccount){
			// showMainAccountReport also clears currency mode and shows the main table on the
			// left.
			this.showMainAccountReport();
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.norvidor.client.gui.ui.comp.view.BaseViewImpl#close()
	 */
	@Override
	public void close() {
	    super.close();
	}
	

	@Override
	public void disconnectComponent() {
		// The controller timer is stopped before the base class disconnects the component.
		log.info( "disconnectComponent()" + getId());
    	stopTimer();
    	super.disconnectComponent();
	}

	@Override
	public void stopTimer() {
		getController().stopTimer();
	}
	
	/**
	 * Builds the accounts collection for the combo, with an empty account first
	 * when there is more than one account.
	 * @param accounts the available accounts
	 * @return the accounts to show
	 */
	private Collection<Account> buildAccountArray(List<Account> accounts) {
		// Example: three accounts give four entries with the placeholder first; one account gives
		// a single entry and no placeholder.
		Collection<Account> result = new ArrayList<Account>();
		
		if (accounts.size() > 1) result.add(new SimpleAccount());
		result.addAll(accounts);
		
		return result;
	}
	
	/**
	 * Gets the selected accounts.
	 * @return the selected accounts.
	 */
	private List<Account> getSelectedAccounts() {
		// Returns null when the accounts service is not ready or throws a ServiceException;
		// loadAccountsCombo treats null as "keep the current items".
		List<Account> accounts = null;
		
		try {
			if (ServiceManager.getInstance()
					.isReady(UserAccountsManager.class)) {

				UserAccountsManager accountService = ServiceManager
						.getInstance().getService(
								UserAccountsManager.class);
				
				// Only accounts that the service reports as risk-available are offered.
				accounts = accountService.getAllRiskAvailableAccountsList();
				
			}
		} catch (ServiceException e) {
			log.error("", e);
		}
		
		return accounts;
	}
	
	/**
	 * Gets the selected currencies.
	 * @return a list of currencies.
	 */
	private List<String> getSelectedCurrencies() {
		List<String> currencies = null;
		
		try {
			// Any exception, including one thrown by the controller, is logged and turned into a
			// null result.
			currencies = this.controller.getCurrencies();
		} catch (Exception e) {
			log.error("", e);
		}
		
		return currencies;
	}
	
	/**
	 * Loads accounts combo box.
	 */
	private void loadAccountsCombo() {
		// A null or empty list leaves the combo as it is, so a failed lookup does not wipe the
		// accounts already shown.
		List<Account> accounts = getSelectedAccounts();
		
		// Avoid errors updating accounts with an empty list
		if ((accounts != null) && (!accounts.isEmpty())) {
			// Items are removed before setAccounts so a reload replaces the old list.
			if (getAccountsCombo().getItemCount() > 0) {
				getAccountsCombo().removeAllItems();
			}
			
			getAccountsCombo().setAccounts(buildAccountArray(accounts));
			
			// The first entry is selected: the placeholder when there are several accounts.
			// Example: one account gives an item count of 1, so the combo is disabled because
			// there is nothing else to choose.
			if (getAccountsCombo().getItemAt(0) != null) {
				getAccountsCombo().setSelectedIndex(0);
				if (getAccountsCombo().getItemCount() == 1) {
					getAccountsCombo().setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Loads currencies combo box.
	 */
	private void loadCurrenciesCombo() {
		List<String> currencies = getSelectedCurrencies();
		
		// Avoid errors updating currencies with an empty list
		if ((currencies != null) && (!currencies.isEmpty())) {
			// Existing currencies are removed only when a new non-empty list is available.
			if (getCurrenciesCombo().getItemCount() > 0) {
				getCurrenciesCombo().removeAllItems();
			}
			
			getCurrenciesCombo().setCurrencies(currencies);
		}
	}
	
	@Override
	public void enableComponent() {
		SwingTools.checkEDT(log);
		super.enableComponent();
		// Both combos are reloaded on every enable, so they reflect the current state of the
		// accounts service and the controller.
		loadAccountsCombo();
		loadCurrenciesCombo();
	}
	
	/**
	 * Builds the components of the view.
	 */
	private void init() {
		// Top panel
		JPanel top = new JPanel();
		// The top strip holds the two combos and the button panel, laid out left to right.
		top.setBorder(BorderFactory.createLoweredBevelBorder());
		top.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// accountsCombo is started lazily
		top.add(getAccountsCombo());
		
		// Currencies combo is started lazily
		top.add(getCurrenciesCombo());
		
		buttonPanel = new JPanel();
		
		// Account Main report button
		mainReport = new JButton(this.controller.MAIN_ACCOUNT_REPORT);
		
		// Currency balance report button
		currencyBalanceReport = new JButton(this.controller.CURRENCY_STOCK_REPORT);
		
		buttonPanel.add(mainReport);
		buttonPanel.add(currencyBalanceReport);
		
		top.add(buttonPanel);
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		
		leftTitle = new JLabel(ACCOUNT_REPORT);
		
		accountReportMainTableModel = new AccountReportMainTableModel();
        accountReportMainTable = new AccountReportMainTable(accountReportMainTableModel);
        
        leftPanel.add(this.leftTitle, BorderLayout.PAGE_START);
        
        
        // leftPane is kept in a field because the settlement-type and main tables take turns as
        // its viewport view.
        leftPane = new JScrollPane(accountReportMainTable);
        
        leftPanel.add(leftPane, BorderLayout.CENTER);
		
		JPanel rightPanel = new JPanel(new BorderLayout());
		
		collateralTableModel = new CollateralReportTableModel();
        collateralTable = new CollateralReportTable(collateralTableModel);
		
	    rightTitle = new JLabel(COLLATERAL_REPORT);
	    
	    rightPanel.add(this.rightTitle, BorderLayout.PAGE_START);
	    rightPanel.add(new JScrollPane(collateralTable), BorderLayout.CENTER);
		
		// The settlement-type table is not placed in any container here; it appears only when
		// showSettlementTypeReport sets it into leftPane.
		settlTypeReportTableModel = new SettlTypeReportTableModel();
        settlTypeReportTable = new SettlTypeReportTable(settlTypeReportTableModel);
		
		//add panels
		 reportPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
		    
		    
			// Set Divider Locations
			reportPanel.setOneTouchExpandable(true);
	        reportPanel.setDividerLocation(0.5);
		
		// Only the top strip is added now; the center content is chosen later by
		// showAccountReport.
		this.add(top, BorderLayout.NORTH);
		
		currencyBalanceReportTableModel = new CurrencyBalanceReportTableModel();
        currencyBalanceReportTable = new CurrencyBalanceReportTable(currencyBalanceReportTableModel);
		
        // Built but not added; showAccountReport adds it when currency mode is on.
        this.currencyBalancePanel = new JPanel(new BorderLayout()); 
        this.currencyBalancePanel.add(new JScrollPane(currencyBalanceReportTable), BorderLayout.CENTER);
        
		// Start with the report hidden
		showAccountReport(false);
	}
	
	/**
	 * Saves the original fonts and row heights of the components.
	 */
	private void setComponentsFont(){
		
		//ComboBox
		this.accountFont = accountsCombo.getFont();
		
		//Table of  main report
		this.accountReportMainTableFont = accountReportMainTable.getFont();
		// These snapshots are taken once, in the constructor, and serve as the baseline for every
		// updateFontAndRowHeight call; taking them again after an offset was applied would make
		// later offsets compound.
		this.accountReportMainTableHeaderFont =  accountReportMainTable.getTableHeader().getFont();
		this.accountReportMainTableRowHeight = accountReportMainTable.getRowHeight();
		
		//Table of collateral report
		this.collateralTableFont = this.collateralTable.getFont();
		this.collateralTableHeaderFont = this.collateralTable.getTableHeader().getFont();
		this.collateralTableRowHeight = this.collateralTable.getRowHeight();
		
		//SettlementTypeReport table
		this.settlTypeReportTableFont = this.settlTypeReportTable.getFont();
		this.settlTypeReportTableHeaderFont = this.settlTypeReportTable.getTableHeader().getFont();
		this.settlTypeReportTableRowHeight = this.settlTypeReportTable.getRowHeight();
		
		//CurrencyBalance table
		this.currencyBalanceReportTableFont = this.currencyBalanceReportTable.getFont();
		this.currencyBalanceReportTableHeaderFont = this.currencyBalanceReportTable.getTableHeader().getFont();
		this.currencyBalanceReportTableRowHeight = this.currencyBalanceReportTable.getRowHeight();
		
		//Buttons of the report
		this.mainReportFont = mainReport.getFont();
		
		
		//TItles of the report
		this.leftTitleFont = this.leftTitle.getFont();
		// Replaces the null initial value; updateFontAndRowHeight dereferences this field.
		this.rightTitleFont = this.rightTitle.getFont();
		
	}
	
	@Override
	public void changeCurrencySelected(String currency){
		// Only the currency-balance table model is given the currency; the other tables do not use
		// it.
		this.currencyBalanceReportTableModel.setSelectedCurrency(currency);
	}
	

}
