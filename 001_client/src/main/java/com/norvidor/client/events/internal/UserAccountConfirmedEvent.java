package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;

/**
 * Evento publicado cuando el Server confirma una cuenta creada a pedido del usuario
 */
public class UserAccountConfirmedEvent extends GenericEvent {

	private static final long serialVersionUID = 1L;
	private Account account;

	public UserAccountConfirmedEvent(Account account, String market, String username) {
		super(market, username);
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}
}
