/*
 * Pairs an account with a perspective for listeners. The perspective is fixed at construction,
 * while the account can be replaced through its setter.
 */
package com.norvidor.client.gui.events.internal;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

public class SelectedAccountChangedEvent extends GenericEvent {

	private Account selectedAccount;

	private Perspective perspective;

	public SelectedAccountChangedEvent(Account account, Perspective p) {
		this.selectedAccount = account;
		this.perspective = p;
	}

	public Perspective getPerspective() {
		return perspective;
	}

	public Account getSelectedAccount() {
		return selectedAccount;
	}

	/**
	 * Replaces the account on this event object, so every listener that receives it after this
	 * call sees the new account.
	 */
	public void setSelectedAccount(Account selectedAccount) {
		this.selectedAccount = selectedAccount;
	}

}
