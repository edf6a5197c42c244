package com.norvidor.client.services.useraccounts.interfaces;

import com.norvidor.client.arch.common.User;

/**
 * The logged user, as held by the user accounts service (UserAccountsManager).
 */
public interface UserService {

	/**
	 * Null while no user is logged in.
	 */
	User getCurrentUser();
}
