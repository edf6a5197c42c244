package com.norvidor.client.gui.ui.mainview.workspace.views.accounts.interfaces;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.controller.AccountSelectionController;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.model.AccountSelectionModel;

import java.util.List;

import javax.swing.JComponent;

/**
 * Base view for account selection by the user.
 * 
 */
public interface AccountSelectionView extends
		View<AccountSelectionController, AccountSelectionModel> {

	/**
	 * Load the given accounts on the view.
	 * 
	 * @param accounts
	 */
	void loadAccounts(List<Account> accounts);

	/**
	 * Retrieves the component that contains this view. For example a JPanel.
	 * 
	 * @return
	 */
	JComponent getComponent();

	/**
	 * Shows a user-level message.
	 * 
	 * @param message
	 */
	public void showMessage(String message);

	/**
	 * Load the given account on the view.
	 * 
	 * @param account
	 */
	void addAccount(Account account);

	/**
	 * Removes the given account from the view.
	 * 
	 * @param account
	 */
	void removeAccount(Account account);

	/**
	 * Removes the given accounts from the view.
	 * 
	 * @param accounts
	 */
	void removeAccounts(List<Account> accounts);

	/**
	 * Loads all existing accounts into the view.
	 */
	void loadExistingAccounts();

	/**
	 * Sets the initial account to select.
	 */
	void setInitialAccount();
}// AccountSelectionView
