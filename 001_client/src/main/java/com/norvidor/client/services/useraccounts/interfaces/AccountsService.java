package com.norvidor.client.services.useraccounts.interfaces;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.services.interfaces.Service;

import java.util.List;

/**
 * Account store for the current user. In every add and remove method, notificar=true also
 * publishes the user-level added or removed event.
 */
public interface AccountsService extends Service {
	
	/**
	 * This method returns a copy of the list of actual accounts
	 *
	 * @return a list with all available accounts loaded, or an empty list
	 */
	public List<Account> getAllAvailableAccountsList();
	
	/**
	 * This method returns a copy of the list of actual accounts that are risk available
	 *
	 * @return a list with riskAvailable accounts loaded, or an empty list
	 */
	public List<Account> getAllRiskAvailableAccountsList();
	
	/**
	 * Adds an acount to User available accounts
	 *
	 * @param acc the account to add
	 */
	public void addAccount(Account acc, boolean notificar);
	
	/**
	 * Adds a list of acounts to User available accounts
	 * @param accList the accounts list to add
	 */
	public void addAccounts(List<Account> accList, boolean notificar);

	/**
	 * removes an acount to User available accounts
	 *
	 * @param acc the account to remove
	 */
	public void removeAccount(Account acc, boolean notificar);
	
	/**
	 * removes a list of acounts to User available accounts
	 * @param accList the accounts list to remove
	 */
	public void removeAccounts(List<Account> accList, boolean notificar);

	/**
	* Permite obtener la cuenta cuyo identificador coencide con accountID
	*
	* @param accountID identificador de la cuenta que se desea devolver
	* @return la cuenta PrimAry cuyo id es igual a accountID
	* @throws NoSuchAccountException si no se encuentra en el sistema una cuenta con ese identificador
	*/
	public Account getAccountByID(String accountID) throws NoSuchAccountException;
	
}
