package com.norvidor.client.services.useraccounts.events;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;

/**
 * Evento publicado cuando una cuenta se quita de la Lista de Cuentas Local
 */
public class AccountRemovedEvent extends GenericEvent {

	private Account account;

	public AccountRemovedEvent(Account account) {
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}
}
