/*
 * Tests of the stand-in exchange for local runs: the client's own troubleshooting checks and
 * web-service classes, run against the exchange started in this JVM on free ports of 127.0.0.1.
 */
package com.norvidor.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.configurators.ConfigurationFileManager;
import com.norvidor.client.connection.ConnectionValidator;
import com.norvidor.client.gui.ui.login.ConnectionTestSuite;
import com.norvidor.client.gui.ui.login.Login;
import com.norvidor.client.gui.ui.login.troubleshooting.TestModel;
import com.norvidor.client.gui.ui.login.troubleshooting.TestView;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.DomUtils;
import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.dto.SummaryDayReportDTO;
import com.norvidor.client.webservices.dto.TradeReportDTO;
import com.norvidor.client.webservices.dto.TradesDTO;
import com.norvidor.client.webservices.rest.RestExternalMarketsService;
import com.norvidor.client.webservices.rest.RestReportService;
import com.norvidor.client.webservices.rest.RestService;
import com.norvidor.client.webservices.rest.RestUserService;

import ar.com.primary.rima.ws.api.dto.AccountData;
import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;
import quickfix.DefaultSessionFactory;
import quickfix.MemoryStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.SessionID;
import quickfix.SessionSettings;

class ExchangeHttpTest {

	private static ExchangeMain exchange;
	private static int httpPort;

	@BeforeAll
	static void startExchange() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("exchange-test").toString());
		try (ServerSocket a = new ServerSocket(0)) {
			httpPort = a.getLocalPort();
		}
		exchange = ExchangeMain.start(httpPort, 9876);
		String base = "http://127.0.0.1:" + httpPort;
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"ws\":\"" + base
				+ "/ws/\",\"wsOms\":\"" + base + "/oms/\",\"config\":\"" + base + "/config/\",\"fix\":\"127.0.0.1:9876\"}}}");
	}

	@AfterAll
	static void stopExchange() {
		exchange.stop();
	}

	/**
	 * The client's troubleshooting suite, run as the login dialog runs it. Its config-loading test
	 * needs the login window, so configFilesLoad makes the same calls; the FIX checks need the acceptor.
	 */
	@Test
	void troubleshootingChecksPass() {
		List<String> lines = Collections.synchronizedList(new ArrayList<String>());
		TestView view = new TestView() {
			public Login getLogin() {
				return null;
			}

			public void print(String message) {
				lines.add(message);
			}

			public void testRunStarted() {
			}

			public void testRunFinished() {
			}

			public void testRunAborted() {
			}
		};
		TestModel model = new TestModel();
		model.setTestView(view);
		new ConnectionTestSuite().setupConnectionTests(view, model);
		model.runTests(true);
		String log = String.join("\n", lines);
		assertTrue(log.contains("[NameResolutionTest:Config] host/ip resolution : 127.0.0.1 ==> 127.0.0.1"), log);
		assertTrue(log.contains("[TcpConnectionTest:Config] Connected successfully."), log);
		assertTrue(log.contains("[TcpConnectionTest:REST Connectivity] Connected successfully."), log);
		assertTrue(log.contains("[TcpConnectionTest:OMS REST Connectivity] Connected successfully."), log);
		assertTrue(log.contains("[WSInvocationTest:REST Invocation] Invocation completed successfully."), log);
	}

	/** What CfgLoadingTest loads: the FIX settings (usable by QuickFIX/J) and the remote XML files. */
	@Test
	void configFilesLoad() throws Exception {
		ConnectionValidator validator = ConnectionValidator.instance();
		assertTrue(validator.validateConfigFile(null, HttpFront.FIX_CFG));
		SessionSettings settings = validator.getOrderRoutingSessionSettings();
		SessionID id = settings.sectionIterator().next();
		assertEquals("FIXT.1.1", id.getBeginString());
		new DefaultSessionFactory(new quickfix.ApplicationAdapter(), new MemoryStoreFactory(), new ScreenLogFactory(settings))
				.create(id, settings).close();

		ConfigurationFileManager files = new ConfigurationFileManager();
		assertEquals(5, DomUtils.selectElements(files.getConfigurationInfo("perspectives_config.xml",
				ConfigLocation.REMOTE_OR_USER_LOCATION), "//Perspectives/perspective").size());
		assertFalse(DomUtils.selectElements(files.getConfigurationInfo("default_view_config.xml", ConfigLocation.REMOTE_LOCATION),
				"//ColumnsPropertiesByDefault/column").isEmpty());
		assertFalse(DomUtils.selectElements(files.getConfigurationInfo("user_pref_view_config.xml", ConfigLocation.REMOTE_LOCATION),
				"//ColumnsPropertiesUserPreferences/column").isEmpty());
		assertNotNull(files.getConfigurationInfo("filter_templates.xml", ConfigLocation.REMOTE_LOCATION));
		assertEquals("1", DomUtils.selectElements(files.getConfigurationInfo("connections_data.xml", ConfigLocation.REMOTE_LOCATION),
				"//connection/session-quantity/quantity").get(0).attributeValue("value"));
	}

	@Test
	void wrongPasswordIsRefusedWithItsReason() throws Exception {
		RestUserService service = new RestUserService();
		User wrong = new User("trader1", "not-the-password");
		assertEquals("WRONG_USER_OR_PASSWORD", service.getRejectedLoginReason(wrong));
		WSException e = assertThrows(WSException.class, () -> service.getUserPermissions(wrong));
		assertEquals(401, e.getStatus());
		assertEquals("WRONG_USER_OR_PASSWORD", service.getReason(e.getMessage()));
		assertEquals("USER_DISABLED", service.getRejectedLoginReason(new User("blocked", "Blocked1pass")));
		assertEquals("EXPIRED", service.getRejectedLoginReason(new User("expired", "Expired1pass")));

		User right = new User("trader1", "Trader1pass");
		service.getUserPermissions(right);
		service.checkDayToExpiration(right);
		assertEquals("UNKNOWN", service.getRejectedLoginReason(right));
	}

	@Test
	void passwordChangeFollowsTheRules() throws Exception {
		RestUserService service = new RestUserService();
		User user = new User("trader2", "Trader2pass");
		assertThrows(WSException.class, () -> service.changePassword(user, "short"));
		service.changePassword(user, "Changed2pass");
		assertEquals("Changed2pass", user.getPassword());
		assertEquals("UNKNOWN", service.getRejectedLoginReason(new User("trader2", "Changed2pass")));
		assertEquals("WRONG_USER_OR_PASSWORD", service.getRejectedLoginReason(new User("trader2", "Trader2pass")));
	}

	/** A trade between trader1 and trader2 shows in the day summary, trade report, external trades and risk reports. */
	@Test
	void reportsComeFromTrades() throws Exception {
		Market market = exchange.getMarket();
		market.addTrade("SOY/MAY27", new BigDecimal("321.5"), new BigDecimal("4"), "1001", "trader1", "O1", "2001", "trader2", "O2");
		User trader1 = new User("trader1", "Trader1pass");

		SummaryDayReportDTO summary = new RestReportService().getSummaryDayReport(trader1);
		assertEquals(1, summary.getItems().size());
		assertEquals(0, new BigDecimal("1.5").compareTo(summary.getItems().get(0).getChange()));

		TradeReportDTO trades = new RestReportService().getTradeReport(trader1, Collections.emptyMap());
		assertEquals("BUY", trades.getItems().get(0).getOperation());
		assertEquals("2001", trades.getItems().get(0).getAccountDestination());

		TradesDTO external = new RestExternalMarketsService().getTradesFrom(trader1, "EXT", "SOY/MAY27", Reports.startOfDay(new java.util.Date()));
		assertEquals(1, external.getTrades().size());

		OmsClient oms = new OmsClient();
		DetailedPositionReport positions = JsonHelper.fromJsonString(oms.get("detailedPosition/1001", trader1), DetailedPositionReport.class);
		assertEquals(0, new BigDecimal("4").compareTo(positions.getReport().get(ar.com.primary.model.enums.ContractType.FUTURE)
				.get("SOY/MAY27").getInstrumentCurrentSize()));
		AccountData account = JsonHelper.fromJsonString(oms.get("accountReport/1001", trader1), AccountData.class);
		// 4 x 321.5 x 100 USD paid at 1000 ARS per USD
		assertEquals(0, new BigDecimal("-128600000").compareTo(account.getDetailedAccountReports().get(0).getAvailableToOperate().getMovements()));
	}

	/** The risk calls as RestRiskService makes them, with the user given here instead of the logged-in one. */
	private static final class OmsClient extends RestService {
		@Override
		public String getBaseURL() {
			return ConnectionLineManager.getWsOms();
		}

		String get(String path, User user) throws WSException {
			return sendGetRequest(path, user);
		}
	}
}
