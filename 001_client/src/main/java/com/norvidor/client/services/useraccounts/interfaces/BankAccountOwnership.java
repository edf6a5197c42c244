/*
 * Ownership kinds for a bank account, each shown as a string localized by its constant name.
 */
package com.norvidor.client.services.useraccounts.interfaces;

import com.norvidor.client.i18n.Lang;

public enum BankAccountOwnership {

	OWN_ACCOUNT,
	THIRD_PARTY_ACCOUNT,
	UNKNOWN;
	
	/**
	 * returns localized message for this enum
	 */
	public String toString() {
		return Lang.instance().getLocalString(getClass(), name());
	}

}
