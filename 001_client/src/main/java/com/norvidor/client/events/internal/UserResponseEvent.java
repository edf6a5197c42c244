package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

/**
 * Evento publicado con la lista de cuentas de un usuario recibida del Server
 */
public class UserResponseEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private List<Account> accounts;

	public UserResponseEvent(List<Account> accounts, String market, String username) {
		super(market, username);
		this.accounts = accounts;
	}

	public List<Account> getAccounts() {
		return accounts;
	}
}
