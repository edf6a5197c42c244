/*
 * A Swing panel with a label and an account combo box listing the logged-in user's accounts, wired
 * to an AccountSelectionController that listens for item changes on the combo. The constructor
 * builds the widgets, attaches the controller, starts disabled and records the starting fonts,
 * from which later font-size changes are derived. Account lists come from the model or from
 * callers and get a blank SimpleAccount placed first; accounts are removed by ID, cleared on
 * disconnect, and an initial selection can be made by account name. Most public methods check that
 * they run on the Swing event thread.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accounts.view;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.controller.AccountSelectionController;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.interfaces.AccountSelectionView;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.model.AccountSelectionModel;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountSelectionViewImpl extends BaseViewImpl<AccountSelectionController,AccountSelectionModel> implements AccountSelectionView 
{
	private static final Log log = LogFactory.getLog(AccountSelectionViewImpl.class);
	

	/**
	 * Base fonts are captured once in the constructor, and updateFontAndRowHeight always derives
	 * from them, so repeated calls with the same offset don't keep growing the text.
	 */
	private Font					comboFont;
	private Font 					tittleFont				= null;
	
	private JLabel 					accountsLabel;
	private AccountCombo 			accountCombo;
	
	/**
	 * Account name that setInitialAccount() selects; null means the selection is left alone.
	 */
	private String					initialAccount;
	
	public String getInitialAccount() {
		return initialAccount;
	}

	public void setInitialAccount(String initialAccount) {
		this.initialAccount = initialAccount;
	}

	public AccountSelectionViewImpl() 
	{
		// Must run first: it creates accountCombo through getAccountsCombo(), and the listener,
		// disable and font steps below all dereference that field.
		initComponents();
    	addActionListener(getController());
    	setViewName("AccountSelectionView");
		disableComponent();
		// Runs after initComponents, so the stored label font is the bold 11-point Tahoma set
		// there.
		setComponentsFont();
	}
	
	
	
	@Override
	public void loadExistingAccounts()
	{
		SwingTools.checkEDT(log);
		loadAccounts();
	}
	
	
	private void setComponentsFont()
	{
		comboFont = accountCombo.getFont();
		tittleFont = accountsLabel.getFont();
	}
	
	
	@Override
	public void updateFontAndRowHeight() throws ApplicationException{
		
		// Example: a 12-point combo font with an offset of 2 gives 14 points, and the 11-point
		// label becomes 13.
		int accFontSize = comboFont.getSize() + getFontSizeOffset();
		
		Font theDerivedFont = comboFont.deriveFont(comboFont.getStyle(),accFontSize);
		accountCombo.setFont(theDerivedFont);
		accountCombo.revalidate();
		
		int lblFontSize = tittleFont.getSize() + getFontSizeOffset();
		theDerivedFont = tittleFont.deriveFont(tittleFont.getStyle(),lblFontSize);
		accountsLabel.setFont(theDerivedFont);
		
		SwingUtilities.updateComponentTreeUI(this);
	}
	
	
	
	private void loadAccounts()
	{
		SwingTools.checkEDT(log);
		loadAccounts(model.getAccountsForLoggedUser());
	}
	
	
	@Override
	public void loadAccounts(final List<Account> accounts)
	{
		SwingTools.checkEDT(log);
		// A null or empty list leaves the combo's current items untouched rather than clearing
		// them.
		if(accounts != null && accounts.isEmpty()==false)
			getAccountsCombo().setAccounts( buildAccountArray(accounts) );
	}
	
	/**
	 * Returns a new list holding a fresh SimpleAccount first and then the given accounts in order,
	 * so three accounts give four combo items.
	 */
	private Collection<Account> buildAccountArray(List<Account> accounts){

		Collection<Account> result = new ArrayList<Account>();
		result.add(new SimpleAccount());
		result.addAll(accounts);
		
		return result;
	}
	
    private void addActionListener(AccountSelectionController controller) 
    {
    	SwingTools.checkEDT(log);
    	accountCombo.addItemListener(controller);
    }

	@Override
	public void createModelAndController() 
	{
    	model = new AccountSelectionModel(this);
    	controller = new AccountSelectionController(this, model);
	}
    
    
	private void initComponents() {
		this.setTitledBorder("", AbstractView.DEFAULT_EMPTY_BORDER);
		
        setLayout(new FlowLayout(FlowLayout.CENTER));

        accountsLabel = new JLabel();
        accountsLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        accountsLabel.setText(Lang.instance().getLocalString(I18N.AccountSelectionView_accounts));
        
        JPanel panel1 = new JPanel();
        panel1.add(accountsLabel);
        add(panel1);
        
        JPanel panel2 = new JPanel();
        panel2.add(getAccountsCombo());
        add(panel2);
        
        setPreferredSize(new Dimension(200, 40));
	}

	/* (non-Javadoc)
	 * @see com.norvidor.client.gui.ui.arch.interfaces.View#enableComponent()
	 */
	@Override
	public void enableComponent()
	{
		log.debug("enableComponent()");
		SwingTools.checkEDT(log);
		
		accountCombo.setEnabled(true);

		repaint();
		
		super.enableComponent();
	}
	
	@Override
	public void setInitialAccount()
	{
		
		// When no combo item has this name, getAccountForName returns null and that null is passed
		// to setSelectedAccount.
		if (initialAccount != null)
		{
			accountCombo.setSelectedAccount(getAccountForName(initialAccount));
		}
	}
	
	/**
	 * @param name
	 * @return The combo account whose name matches, or null if none does
	 */
	private Account getAccountForName(String name)
	{
		Account account = null;
		for (int i=0;i<accountCombo.getItemCount();i++)
		{
			Account acc = accountCombo.getItemAt(i);
			
			// Linear scan that stops at the first item with an equal name.
			if (acc.getName().equals(name))
			{
				account = acc;
				break;
			}
		}
		return account;
	}

	@Override
	public void disableComponent()
	{
		log.debug("disableComponent()");
		SwingTools.checkEDT(log);
		super.disableComponent();
		accountCombo.setEnabled(false);
	}
	
	@Override
	public void disconnectComponent()
	{
		SwingTools.checkEDT(log);
		super.disconnectComponent();
		// Empties the combo, leading blank entry included, so a later loadAccounts call is needed
		// to refill it.
		removeAllAccounts();
	}

	
	private AccountCombo getAccountsCombo(){

		// Created once; initComponents triggers the creation, so the rest of the class uses the
		// field directly.
		if(accountCombo==null){
			accountCombo = new AccountCombo(false);
			accountCombo.setMinimumSize(new Dimension(175,24));
			accountCombo.setSize(new Dimension(175,24));
		}
		return accountCombo;
	}
	
	@Override
	public void removeAccount(Account account) {
		
		SwingTools.checkEDT(log);
		
		// Matches on ID, not name, and removes only the first matching item; breaking right after
		// removeItemAt avoids walking the shifted indexes.
		String accIdToFind = account.getID();
		for(int i=0; i < accountCombo.getItemCount(); i++){
			
			Account tempAccount = accountCombo.getItemAt(i);
			
			if(accIdToFind.equals(tempAccount.getID())){
				
				accountCombo.removeItemAt(i);
				accountCombo.repaint();
				break;
			}
		}
	}

	@Override
	public void removeAccounts(List<Account> accounts) {

		SwingTools.checkEDT(log);
		// Each account triggers a full scan of the combo, so the cost is list size times item
		// count.
		Iterator<Account> it = accounts.iterator();
		
		while(it.hasNext()){
			Account acc = it.next();
			removeAccount(acc);
		}
	}

	@Override
	public void addAccount(Account account){
	}
	
	private void removeAllAccounts(){

		accountCombo.removeAllItems();
	}

	@Override
	public void showMessage(final String message) {
		// Posted with invokeLater so the localized warning dialog is shown on the event thread
		// whichever thread calls this.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				JOptionPane.showMessageDialog(null, Lang.instance().getLocalString(I18N.AccountSelectionView_userAdviceText), Lang.instance().getLocalString(I18N.AccountSelectionView_userAdvice), JOptionPane.WARNING_MESSAGE);			
			}
		});
	}
	
	@Override
	public AccountCombo getComponent() {
		return accountCombo;
	}

	@Override
	public boolean hasActiveDependentServices() {
		return model.hasDependingServicesActives();
	}
}
