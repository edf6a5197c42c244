/*
 * The session jobs of the login window through the client's own login and logout goals, against the
 * stand-in exchange started in this JVM on free ports of 127.0.0.1. The login window is these goals'
 * connection state listener; a recording listener takes its place here, so no display is needed.
 */
package com.norvidor.client.lifecycle.goals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.communications.fix.ConnectionFailure;
import com.norvidor.client.communications.fix.SessionDataContainer;
import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.connection.ConnectionPersister;
import com.norvidor.client.connection.ForcedDisconnectionListener;
import com.norvidor.client.connection.IConnectionStateListener;
import com.norvidor.client.preferences.CancelOnDisconnectConfigurationProvider;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.MarketDataConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.webservices.interfaces.OasisWebServices;
import com.norvidor.exchange.ExchangeMain;
import com.norvidor.exchange.HttpFront;
import com.norvidor.exchange.fix.FixFlowTest;

import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;

class SessionGoalsTest {

	private static ExchangeMain exchange;
	private static final List<String> signals = Collections.synchronizedList(new ArrayList<String>());

	private static final IConnectionStateListener listener = new IConnectionStateListener() {
		public void connectionFailed(String message, boolean provided) {
			signals.add("failed: " + message);
		}

		public void permissionFailed(String message) {
			signals.add("permission: " + message);
		}

		public void signalConnectingStatus() {
		}

		public void signalConnectedStatus(String user) {
			signals.add("connected: " + user);
		}

		public void signalDisconnectingStatus() {
		}

		public void signalDisconnectedStatus() {
			signals.add("disconnected");
		}
	};

	@BeforeAll
	static void startExchange() throws Exception {
		exchange = FixFlowTest.startExchange();
		// as UserConfigureGoal configures it from connections_data.xml
		orcm().setSessionQuantity(1);
	}

	@AfterAll
	static void stopExchange() {
		exchange.stop();
	}

	/** What the logout procedure's ResetConnectionManagerGoal does after each session. */
	@AfterEach
	void resetConnectionManager() {
		orcm().doCleanUp();
		signals.clear();
	}

	private static OrderRoutingConnectionManager orcm() {
		return SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
	}

	/** The login goal as the connect procedure runs it after UserConfigureGoal named the user. */
	private static boolean login(String user, String password, boolean cancelOnDisconnect, boolean acceptDisclaimer) {
		orcm().setConnectingUsername(user);
		LoginGoal goal = new LoginGoal(new ConnectionParams(user, password, HttpFront.FIX_CFG, false, cancelOnDisconnect)) {
			protected IConnectionStateListener getConnectionStateListener() {
				return listener;
			}

			protected boolean collectDisclaimerAcceptance(String username, String pass) {
				return acceptDisclaimer;
			}
		};
		goal.execute();
		return goal.isSuccess();
	}

	private static void logout() throws InterruptedException {
		String user = orcm().getUser();
		new LogoutGoal() {
			protected IConnectionStateListener getConnectionStateListener() {
				return listener;
			}
		}.execute();
		awaitClosed(user);
	}

	/**
	 * Until both ends have closed the user's session: the client stops its initiator when the Logout
	 * comes back, and a connect started before that would have its new initiator stopped instead.
	 */
	private static void awaitClosed(String user) throws InterruptedException {
		SessionID client = new SessionID("FIXT.1.1", user, "EXCHANGE");
		for (int i = 0; i < 100 && (Session.lookupSession(client) != null || exchangeSession(user).hasResponder()); i++) {
			Thread.sleep(50);
		}
	}

	/** The exchange's side of the user's FIX session. */
	private static Session exchangeSession(String user) {
		return Session.lookupSession(new SessionID("FIXT.1.1", "EXCHANGE", user));
	}

	@Test
	void loginConnectsAndAWrongPasswordGetsItsMessage() throws Exception {
		assertFalse(login("trader1", "not-the-password", false, true));
		assertEquals("failed: Wrong user or password", signals.get(0));
		assertFalse(orcm().isConnected());

		assertTrue(login("trader1", "Trader1pass", false, true), signals::toString);
		assertEquals("connected: trader1", signals.get(1));
		assertTrue(orcm().isConnected());
		assertTrue(exchangeSession("trader1").isLoggedOn());
		assertEquals("trader1", ConnectionPersister.loadUsernameFromFile());
		logout();
	}

	@Test
	void logoutEndsTheFixSession() throws Exception {
		assertTrue(login("trader1", "Trader1pass", false, true), signals::toString);
		logout();
		assertTrue(signals.contains("disconnected"));
		assertFalse(exchangeSession("trader1").isLoggedOn());
	}

	@Test
	void forcedDisconnectIsReportedAndLoginWorksAgain() throws Exception {
		CountDownLatch forced = new CountDownLatch(1);
		ForcedDisconnectionListener.setInstance(new ForcedDisconnectionListener() {
			public void forcedDisconnection() {
				forced.countDown();
			}
		});
		assertTrue(login("trader2", "Trader2pass", false, true), signals::toString);
		exchangeSession("trader2").logout("closed by the exchange");
		assertTrue(forced.await(10, TimeUnit.SECONDS));
		orcm().doCleanUp();
		awaitClosed("trader2");

		assertTrue(login("trader2", "Trader2pass", false, true), signals::toString);
		assertTrue(exchangeSession("trader2").isLoggedOn());
		logout();
	}

	@Test
	void failedMarketDataConnectClosesTheOrderRoutingSession() throws Exception {
		SingletonRegistry.remove(MarketDataConnectionManager.class);
		SingletonRegistry.set(MarketDataConnectionManager.class, new MarketDataConnectionManager() {
			public SessionDataContainer connect(User user, SessionSettings settings) throws ConnectionException {
				throw new ConnectionException(ConnectionFailure.TIMEOUT.toString());
			}
		});
		ConnectionManager.setSeparateMarketData(true);
		try {
			assertFalse(login("trader1", "Trader1pass", false, true));
			assertFalse(orcm().isConnected());
			awaitClosed("trader1");
			assertFalse(exchangeSession("trader1").isLoggedOn());
		}
		finally {
			ConnectionManager.setSeparateMarketData(false);
			SingletonRegistry.remove(MarketDataConnectionManager.class);
		}
		assertTrue(login("trader1", "Trader1pass", false, true), signals::toString);
		logout();
	}

	@Test
	void cancelOnDisconnectIsKeptForTheSessionAndSaved() throws Exception {
		assertTrue(login("trader2", "Trader2pass", true, true), signals::toString);
		assertTrue(orcm().usingCancelOnDisconnect());
		assertTrue(new CancelOnDisconnectConfigurationProvider().getCancelOnDisconnectEnabled());
		logout();
	}

	@Test
	void changedPasswordIsTheOneThatLogsIn() throws Exception {
		orcm().changePassword("soonexp", "Soonexp1pass", "Soonexp2pass");
		assertFalse(login("soonexp", "Soonexp1pass", false, true));
		assertTrue(login("soonexp", "Soonexp2pass", false, true), signals::toString);
		logout();
	}

	@Test
	void declinedDisclaimerStopsTheLoginAndAcceptanceIsRecorded() throws Exception {
		OasisRegistry.instance().setBoolean("disclaimer", true);
		try {
			assertFalse(login("viewer", "Viewer1pass", false, false));
			assertFalse(orcm().isConnected());
			assertTrue(signals.isEmpty());
		}
		finally {
			OasisRegistry.instance().setBoolean("disclaimer", false);
		}
		OasisWebServices ws = OasisRegistry.instance().get(OasisWebServices.class);
		assertFalse(ws.getDisclaimerStatus("viewer", "Viewer1pass"));
		ws.acceptDisclaimer("viewer", "Viewer1pass", "1a", true);
		assertTrue(ws.getDisclaimerStatus("viewer", "Viewer1pass"));
	}
}
