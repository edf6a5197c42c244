package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;

/**
 * Evento publicado cuando una cuenta se agrega a la Lista de Cuentas Local
 */
public class AccountAddedEvent extends GenericEvent {

	private Account account;

	public AccountAddedEvent(Account account) {
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}
}
