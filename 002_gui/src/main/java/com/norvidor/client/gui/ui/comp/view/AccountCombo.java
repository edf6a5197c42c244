package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.gui.ui.banks.GenericValidatingSearchCombo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic extension to {@code SearchCombo} for Accounts
 * Rendered selection is the account name.
 */
public class AccountCombo extends GenericValidatingSearchCombo<Account> {

	private static final Log log = LogFactory.getLog(AccountCombo.class);
	
	/**
	 * The 20-character prototype sizes the combo before any accounts load; loadAccountsCombo may
	 * replace it on the first load.
	 */
	public AccountCombo() {
		//Do not allow contains
		setAllowsContainsSearch(false);
		//The preferred size calculation of the combobox is based on the prototype value.
		getPreferredSize();
		//Updating the prototype triggers a minimum size update too
		setPrototypeDisplayValue(new SimpleAccount("11111111112222222222", "11111111112222222222", (String)null, AccountType.REGULAR, ""));
	}
	
	/**
	 * Loads the accounts into the combo, sizing it on the longest account name.
	 * @param accounts the accounts to show
	 */
	public void loadAccountsCombo(List<Account> accounts) {
		// Null or empty input leaves the combo untouched. The prototype is reset to the longest
		// name only while the combo is still empty, so later loads keep the first width.
		if(accounts != null && !accounts.isEmpty()) {
			if(getItemCount() == 0) {
				// Every account needs a non-null name. On a tie in length, one of the longest
				// names is kept.
				Account longestAcc = accounts.stream().max((acc1,acc2) -> Integer.compare(acc1.getName().length(), acc2.getName().length())).orElse(null);
				log.info("UQVI : longest account detected is '" + longestAcc + "'");
				this.setPrototypeDisplayValue(longestAcc);
			}
			//Remove all elements if any
			if(getItemCount() > 0) removeAllItems();
			setAccounts(buildAccountArray(accounts));
			//Update selection
			if(getItemAt(0) != null) setSelectedIndex(0);	
		}
	}
	
	/**
	 * Create a collection, wrapping the account list with an empty account if needed.
	 */
	private Collection<Account> buildAccountArray(List<Account> accounts) {
		// With several accounts a blank SimpleAccount goes first, so index 0 selected by
		// loadAccountsCombo is the blank entry. With one account, index 0 is that account.
		Collection<Account> result = new ArrayList<Account>();
		// If size is 1, this account will be selected for user, no need to add an empty account
		if(accounts.size() > 1) {
			result.add(new SimpleAccount());
		}
		result.addAll(accounts);
		return result;
	}
	
	/**
	 * Interface/Facade dedicated method. Set all accounts for the combo.
	 * If only one account is present, it will select and disable accounts combo.
	 * If multiple accounts are present, an entry with blank value will be present.  
	 * @param accounts the accounts to set
	 */
	public void setAccounts(Collection<Account> accounts) {
		// A single-entry collection is selected and disabled through super.setEnabled. Because of
		// the blank entry, this never triggers when there are two or more real accounts.
		setValues(accounts);
		//Select the account if it is the only one
		if(accounts.size() == 1) {
			Account acc = accounts.iterator().next();
			log.info("Selecting unique account : " + acc);
			setSelectedAccount(acc);
			//Disable if we only have one account
			super.setEnabled(false);
		}
	}
	
	/**
	 * Keeps a one-value combo disabled whatever callers ask for.
	 */
	public void setEnabled(boolean b) {
		//We override setEnabled to disable the combobox if the value count is 1
		if(getValueCount() == 1) b = false;
		super.setEnabled(b);
	}

	/**
	 * @param value a boolean (not used, call the default constructor)
	 */
	public AccountCombo(boolean value) {
		this();
	}

	/**
	 * @return the selected account or null if not found.
	 */
	public Account getSelectedAccount() {
		return getSelection();
	}

	/**
	 * @return the selected account or null if not found.
	 */
	public Account getSelection() {
		// -1 means nothing is selected.
		int index = getSelectedIndex();
		return index == -1 ? null : getItemAt(index);
	}

	/** Sets the selected item in the combo box display area to the object in
	 * the argument. If the argument is <code>null</code>, it should mean than
	 * no account is selected.
	 * @param account The account to be selected
	 */
	public void setSelectedAccount(Account account) {
		// Null clears the suggestion text; otherwise the text is the account's toString.
		String selectionStr = account == null ? "" : account+"";
		setSuggestiontText(selectionStr);
		setSelectedItem(account);
	}

	/**
	 * @return true if only one Account in this combo; false if none or more.
	 */
	public boolean isSingleAccount() {
		// Counts combo items, and the blank entry is one of them, so two real accounts give 3 and
		// are not single.
		return this.getItemCount() == 1;
	}

}
