package com.norvidor.client.services.useraccounts.events;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

/**
 * Evento publicado cuando un grupo de cuentas se quita de la Lista de Cuentas Local
 */
public class AccountsRemovedEvent extends GenericEvent {

	private List<Account> accounts;

	public AccountsRemovedEvent(List<Account> accounts) {
		this.accounts = accounts;
	}

	public List<Account> getAccounts() {
		return accounts;
	}
}
