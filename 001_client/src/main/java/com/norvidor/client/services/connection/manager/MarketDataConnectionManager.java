/*
 * Supplies the market data flavour of ConnectionManager by plugging a MarketDataFixConnector into
 * the newFixConnector factory hook and handing back its own logger through getLog, while connect
 * adds nothing to the parent's behaviour.
 */
package com.norvidor.client.services.connection.manager;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.communications.PermissionException;
import com.norvidor.client.communications.fix.FixConnector;
import com.norvidor.client.communications.fix.FixException;
import com.norvidor.client.communications.fix.MarketDataFixConnector;
import com.norvidor.client.communications.fix.SessionDataContainer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.SessionSettings;

/**
 * Connection manager for the market data FIX session.
 */
public class MarketDataConnectionManager extends ConnectionManager {
	private final Log log = LogFactory.getLog(MarketDataConnectionManager.class);

    @Override
	public String getConfigurableName() {
		// Uses the runtime class, so a subclass would report its own simple name rather than this
		// one.
		return this.getClass().getSimpleName();
	}

    @Override
	protected FixConnector newFixConnector(ConnectionManager connectionManager) throws FixException {
		// The connector is built from the manager passed in by the caller.
		return new MarketDataFixConnector(connectionManager);
	}

	@Override public SessionDataContainer connect(User user, SessionSettings settings) throws ConnectionException, PermissionException {
		return super.connect(user, settings);
	}

	@Override
	public Log getLog() {
		return log;
	}
	}
