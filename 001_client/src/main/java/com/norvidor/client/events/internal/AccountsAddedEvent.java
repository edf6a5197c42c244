package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

/**
 * Evento publicado cuando un grupo de este tipo Account es traido del Server y cargado en la La Lista de Cuentas Local
 */
public class AccountsAddedEvent extends GenericEvent{

	/**
	 * Holds the caller's list itself, not a copy; this is null if null was passed.
	 */
	private List<Account> accounts = null;
	
	public AccountsAddedEvent(List<Account> accounts){
		this.accounts = accounts;
	}

	/**
	 * @return the accounts
	 */
	public List<Account> getAccounts() {
		return accounts;
	}

}
