/*
 * FixConnector variant whose getPasswordValue gives a fixed string of asterisks instead of any
 * user's password.
 */
package com.norvidor.client.communications.fix;

import com.norvidor.client.services.connection.manager.ConnectionManager;

public class MarketDataFixConnector extends FixConnector {

	public MarketDataFixConnector(ConnectionManager connectionManager) throws FixException {
		super(connectionManager);
	}

	@Override
	protected String getPasswordValue() {
		return "*****";
	}

}
