/*
 * Tests of the stand-in exchange's FIX acceptor: the client's own ConnectionManager and FixConnector log
 * on to the exchange started in this JVM on free ports of 127.0.0.1 and run the login, order and cancel
 * flows against it. The other flow tests start the exchange and log in with its helpers.
 */
package com.norvidor.exchange.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.eventing.AbstractEventService;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.communications.fix.FixConnector;
import com.norvidor.client.communications.fix.FixException;
import com.norvidor.client.communications.fix.OrderRoutingFixConnector;
import com.norvidor.client.connection.ConnectionValidator;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ProductDataRequestEvent;
import com.norvidor.client.events.external.UserRequestEvent;
import com.norvidor.client.events.internal.ProductsDataResponseEvent;
import com.norvidor.client.events.internal.UserResponseEvent;
import com.norvidor.client.services.connection.manager.ConnectionManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.profiling.ExchangeProfiler;
import com.norvidor.client.util.profiling.Profiler;
import com.norvidor.client.webservices.interfaces.OasisWebServices;
import com.norvidor.client.webservices.rest.RestOasisServices;
import com.norvidor.exchange.ExchangeMain;
import com.norvidor.exchange.HttpFront;

import quickfix.Message;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.field.*;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.TradeCaptureReport;

public class FixFlowTest {

	private static ExchangeMain exchange;
	private static List<GenericEvent> events;

	@BeforeAll
	static void start() throws Exception {
		exchange = startExchange();
		events = keep(EventService.getInstance(), UserResponseEvent.class, ProductsDataResponseEvent.class);
	}

	@AfterAll
	static void stop() {
		exchange.stop();
	}

	/**
	 * Starts the exchange on free ports of 127.0.0.1, with a new user home, and points the client's connection line,
	 * web services and FIX settings at it.
	 */
	public static ExchangeMain startExchange() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("exchange-test").toString());
		int httpPort = freePort(), fixPort = freePort();
		ExchangeMain started = ExchangeMain.start(httpPort, fixPort);
		String base = "http://127.0.0.1:" + httpPort;
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"ws\":\"" + base
				+ "/ws/\",\"wsOms\":\"" + base + "/oms/\",\"config\":\"" + base + "/config/\",\"fix\":\"127.0.0.1:" + fixPort + "\"}}}");
		OasisRegistry.instance().set(OasisWebServices.class, new RestOasisServices());
		Profiler.setInstance(new ExchangeProfiler());
		assertTrue(ConnectionValidator.instance().validateConfigFile(null, HttpFront.FIX_CFG));
		return started;
	}

	/** A list the service adds its events of the types to (see take). */
	@SafeVarargs
	static List<GenericEvent> keep(AbstractEventService service, Class<? extends GenericEvent>... types) throws Exception {
		List<GenericEvent> events = new ArrayList<>();
		for (Class<? extends GenericEvent> type : types) {
			service.subscribe(type, e -> {
				synchronized (events) {
					events.add(e);
					events.notifyAll();
				}
			});
		}
		return events;
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The client's order-routing connection manager, keeping what its FixConnector receives. */
	static final class Line extends OrderRoutingConnectionManager {
		final List<Message> received = new ArrayList<>();

		@Override
		protected FixConnector newFixConnector(ConnectionManager manager) throws FixException {
			return new OrderRoutingFixConnector(manager) {
				@Override
				public void fromApp(Message message, SessionID sessionID) throws quickfix.FieldNotFound, quickfix.IncorrectDataFormat,
						quickfix.IncorrectTagValue, quickfix.UnsupportedMessageType {
					synchronized (received) {
						received.add(message);
						received.notifyAll();
					}
					super.fromApp(message, sessionID);
				}
			};
		}

		void send(Message m) throws Exception {
			Session.sendToTarget(m, getSessionDataContainer().getSessionOther().getSID());
		}

		/** The next ExecutionReport received with the tag's value (waits up to 10 s); it is consumed. */
		ExecutionReport await(int tag, String value) throws InterruptedException {
			return take(received, ExecutionReport.class, m -> value.equals(get(m, tag)));
		}

		/** The next TradeCaptureReport received of the report type (waits up to 10 s); it is consumed. */
		TradeCaptureReport awaitReport(int reportType) throws InterruptedException {
			return take(received, TradeCaptureReport.class, m -> String.valueOf(reportType).equals(get(m, TradeReportType.FIELD)));
		}
	}

	/** The tag's value, or null when the message lacks the tag. */
	private static String get(Message m, int tag) {
		try {
			return m.isSetField(tag) ? m.getString(tag) : null;
		} catch (quickfix.FieldNotFound e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first element of the type that passes the test, waiting up to 10 s for it; it is consumed. */
	static <T> T take(List<? super T> list, Class<T> type, Predicate<T> test) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		synchronized (list) {
			while (true) {
				for (Object o : list) {
					if (type.isInstance(o) && test.test(type.cast(o))) {
						list.remove(o);
						return type.cast(o);
					}
				}
				long left = end - System.currentTimeMillis();
				assertTrue(left > 0, "no " + type.getSimpleName());
				list.wait(left);
			}
		}
	}

	static Line login(String user, String password) throws Exception {
		Line line = new Line();
		line.setSessionQuantity(1);
		line.connect(new User(user, password), ConnectionValidator.instance().getOrderRoutingSessionSettings());
		return line;
	}

	static NewOrderSingle order(String clOrdId, String account, char side, String symbol, String qty, String price) {
		NewOrderSingle o = new NewOrderSingle(new ClOrdID(clOrdId), new Side(side), new TransactTime(new Date()), new OrdType(OrdType.LIMIT));
		o.set(new quickfix.field.Account(account));
		o.set(new Symbol(symbol));
		o.set(new OrderQty(new BigDecimal(qty)));
		o.set(new Price(new BigDecimal(price)));
		o.set(new TimeInForce(TimeInForce.DAY));
		return o;
	}

	static boolean is(String expected, BigDecimal actual) {
		return new BigDecimal(expected).compareTo(actual) == 0;
	}

	@Test
	void loginOrdersFillAndCancel() throws Exception {
		Line trader1 = login("trader1", "Trader1pass");
		trader1.sendEvent(new UserRequestEvent("DEMO", new User("trader1", "Trader1pass")));
		UserResponseEvent accounts = take(events, UserResponseEvent.class, e -> true);
		assertEquals(2, accounts.getAccounts().size());
		trader1.sendEvent(new ProductDataRequestEvent("*"));
		for (int n = 0; n < 3; n++) {
			ProductsDataResponseEvent list = take(events, ProductsDataResponseEvent.class, e -> true);
			assertTrue(!list.getProducts().isEmpty());
		}

		trader1.send(order("S1", "1001", Side.SELL, "DLR/MAR27", "10", "1050"));
		ExecutionReport rest = trader1.await(ClOrdID.FIELD, "S1");
		assertEquals(ExecType.NEW, rest.getExecType().getValue());
		String sellId = rest.getOrderID().getValue();

		Line trader2 = login("trader2", "Trader2pass");
		trader2.send(order("B1", "2001", Side.BUY, "DLR/MAR27", "4", "1051"));
		assertEquals(ExecType.NEW, trader2.await(ClOrdID.FIELD, "B1")
				.getExecType().getValue());
		ExecutionReport buyFill = trader2.await(ExecType.FIELD, "F");
		assertEquals(OrdStatus.FILLED, buyFill.getOrdStatus().getValue());
		assertTrue(is("1050", buyFill.getLastPx().getValue()));
		assertTrue(is("1050", buyFill.getAvgPx().getValue()));
		assertTrue(is("0", buyFill.getLeavesQty().getValue()));
		ExecutionReport sellFill = trader1.await(ExecType.FIELD, "F");
		assertEquals(OrdStatus.PARTIALLY_FILLED, sellFill.getOrdStatus().getValue());
		assertTrue(is("4", sellFill.getCumQty().getValue()));
		assertTrue(is("6", sellFill.getLeavesQty().getValue()));

		OrderCancelRequest cancel = new OrderCancelRequest(new OrigClOrdID("S1"), new ClOrdID("C1"), new Side(Side.SELL),
				new TransactTime(new Date()));
		cancel.set(new OrderID(sellId));
		cancel.set(new Symbol("DLR/MAR27"));
		trader1.send(cancel);
		ExecutionReport canceled = trader1.await(ClOrdID.FIELD, "C1");
		assertEquals(OrdStatus.CANCELED, canceled.getOrdStatus().getValue());
		assertTrue(is("0", canceled.getLeavesQty().getValue()));
		assertNotNull(exchange.getMarket().getTrades().get(0));
		assertEquals("2001", exchange.getMarket().getTrades().get(0).buyAccount);
		trader1.disconnect();
		trader2.disconnect();
	}
}
