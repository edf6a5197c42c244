/*
 * FixConnector variant whose getPasswordValue gives the password of the user returned by the
 * inherited getLastUserLogin.
 */
package com.norvidor.client.communications.fix;

import com.norvidor.client.services.connection.manager.ConnectionManager;

public class OrderRoutingFixConnector extends FixConnector {

	public OrderRoutingFixConnector(ConnectionManager connectionManager) throws FixException {
		super(connectionManager);
	}

	@Override
	protected String getPasswordValue() {
		return getLastUserLogin().getPassword();
	}

}
