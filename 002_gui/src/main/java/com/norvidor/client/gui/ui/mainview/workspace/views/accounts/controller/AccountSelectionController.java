/*
 * Keeps the model's selected account in step with the user's choice in an account combo box. When
 * the combo fires an item event for a newly selected item that differs from the last account
 * handled, the controller reads the chosen account from the view's AccountCombo. It then hands
 * that account to AccountSelectionModel, remembers it and publishes a ReAssignFocusViewEvent. The
 * view and model given to the constructor are cast to AccountSelectionView and
 * AccountSelectionModel, so any other types fail there with a ClassCastException.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accounts.controller;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.gui.events.internal.ReAssignFocusViewEvent;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.interfaces.AccountSelectionView;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.model.AccountSelectionModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * An account selection view controller.
 * 
 */
public class AccountSelectionController extends DefaultViewController
		implements
			ItemListener {

	private AccountSelectionModel model;
	private AccountSelectionView view;
	private Account lastSelectedAccount;

	public AccountSelectionController(View<?, ?> view, ManageableModel model) {
		super(view, model);

		// A non-null placeholder lets itemStateChanged call equals before the first real selection
		// without a null check.
		lastSelectedAccount = new SimpleAccount();

		this.view = (AccountSelectionView) view;
		this.model = (AccountSelectionModel) model;
	}

	/**
	 * @return the account
	 */
	public Account getLastSelectedAccount() {
		return lastSelectedAccount;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////// Listeners
	// /////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ********************** Item listener
	// ****************************************************

	public void itemStateChanged(ItemEvent e) {

		// A combo change fires a DESELECTED event for the old item as well as a SELECTED event for
		// the new one; only the SELECTED event goes on.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			// Choosing the account already handled again causes no model update and no focus
			// event.
			if (!lastSelectedAccount.equals(e.getItem())) {
				updateSelectedAccount();
			}
		}

	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////// Private Methods
	// ///////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void updateSelectedAccount() {
		// The view's component must be an AccountCombo, or this cast throws.
		AccountCombo accountCombo = (AccountCombo) view.getComponent();
		// With no component, the model's selection is cleared to null, and lastSelectedAccount
		// keeps its old value.
		if (accountCombo == null) {
			model.setSelectedAccount(null);
			return;
		}// if
		Account account = accountCombo.getSelectedAccount();
		// A null selection changes nothing and publishes nothing.
		if (account != null) {
			model.setSelectedAccount(account);
			lastSelectedAccount = account;
			// The event is published only after the model and lastSelectedAccount hold the new
			// account.
			InternalEventService.getInstance().publish(
					new ReAssignFocusViewEvent());
		}// if
	}

}// AccountSelectionController
