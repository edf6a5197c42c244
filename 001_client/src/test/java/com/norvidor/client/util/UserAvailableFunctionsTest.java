/*
 * Checks that UserAvailableFunctions, given a UserPermissionImpl, reports the get-accounts and
 * ask-for-orders permissions separately. The two flags are set to opposite values, and each getter
 * must return its own.
 */
package com.norvidor.client.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.webservices.dto.UserPermissionImpl;

import org.junit.jupiter.api.Test;

class UserAvailableFunctionsTest {

	/** Asking for orders follows its own permission, not the one to get accounts. */
	@Test
	void askForOrdersFollowsItsOwnPermission() {
		UserPermissionImpl permission = new UserPermissionImpl();
		permission.setCanGetAccounts(true);
		permission.setCanAskForOrders(false);
		UserAvailableFunctions functions = new UserAvailableFunctions();
		functions.setPermissions(permission);

		assertTrue(functions.getCanGetAccounts());
		assertFalse(functions.getCanAskForOrders());
	}
}
