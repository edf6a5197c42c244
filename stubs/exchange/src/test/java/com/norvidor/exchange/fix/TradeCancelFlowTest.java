/*
 * Trade cancel between two members against the stand-in exchange started in this JVM: the client's own
 * outgoing handlers (TradeCancelRequestEvent, TradeCancelConfirmationEvent) build the messages.
 */
package com.norvidor.exchange.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.connection.ConnectionValidator;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.profiling.ExchangeProfiler;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.Pair;
import com.norvidor.client.util.profiling.Profiler;
import com.norvidor.client.webservices.interfaces.OasisWebServices;
import com.norvidor.client.webservices.rest.RestOasisServices;
import com.norvidor.exchange.ExchangeMain;
import com.norvidor.exchange.HttpFront;
import com.norvidor.exchange.Market.Trade;

import quickfix.Message;
import quickfix.field.*;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.TradeCaptureReport;

class TradeCancelFlowTest {

	private static ExchangeMain exchange;

	@BeforeAll
	static void startExchange() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("exchange-cancel-test").toString());
		int httpPort, fixPort;
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			httpPort = a.getLocalPort();
			fixPort = b.getLocalPort();
		}
		exchange = ExchangeMain.start(httpPort, fixPort);
		Profiler.setInstance(new ExchangeProfiler());
		String base = "http://127.0.0.1:" + httpPort;
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"ws\":\"" + base
				+ "/ws/\",\"wsOms\":\"" + base + "/oms/\",\"config\":\"" + base + "/config/\",\"fix\":\"127.0.0.1:" + fixPort + "\"}}}");
		OasisRegistry.instance().set(OasisWebServices.class, new RestOasisServices());
		assertTrue(ConnectionValidator.instance().validateConfigFile(null, HttpFront.FIX_CFG));
	}

	@AfterAll
	static void stopExchange() {
		exchange.stop();
	}

	static FixFlowTest.Line login(String user, String password) throws Exception {
		FixFlowTest.Line line = new FixFlowTest.Line();
		line.setSessionQuantity(1);
		line.connect(new User(user, password), ConnectionValidator.instance().getOrderRoutingSessionSettings());
		return line;
	}

	private static Message awaitReport(FixFlowTest.Line line, int reportType) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		synchronized (line.received) {
			while (true) {
				for (Message m : line.received) {
					if (m instanceof TradeCaptureReport && m.isSetField(TradeReportType.FIELD) && m.getInt(TradeReportType.FIELD) == reportType) {
						line.received.remove(m);
						return m;
					}
				}
				long left = end - System.currentTimeMillis();
				assertTrue(left > 0, "no trade capture report of type " + reportType);
				line.received.wait(left);
			}
		}
	}

	static NewOrderSingle order(String clOrdId, String account, char side) {
		NewOrderSingle o = new NewOrderSingle(new ClOrdID(clOrdId), new Side(side), new TransactTime(new Date()), new OrdType(OrdType.LIMIT));
		o.set(new quickfix.field.Account(account));
		o.set(new Symbol("DLR/JUN27"));
		o.set(new OrderQty(new BigDecimal("5")));
		o.set(new Price(new BigDecimal("1120")));
		o.set(new TimeInForce(TimeInForce.DAY));
		return o;
	}

	@Test
	void counterpartyAcceptsTheCancelAndTheTradeIsGone() throws Exception {
		FixFlowTest.Line trader1 = login("trader1", "Trader1pass");
		FixFlowTest.Line trader2 = login("trader2", "Trader2pass");
		trader1.send(order("CS1", "1001", Side.SELL));
		trader1.await(ClOrdID.FIELD, "CS1");
		trader2.send(order("CB1", "2001", Side.BUY));
		trader1.await(ExecType.FIELD, "F");
		Trade trade = exchange.getMarket().getTrades().get(exchange.getMarket().getTrades().size() - 1);

		AvailableTrade mine = new AvailableTrade("", "", "T" + trade.id, "", "DLR/JUN27", "1001", "1120", "5", "0",
				com.norvidor.client.util.Side.SELL, trade.sellOrderId, "TradeCancelReason_Other|typo");
		trader1.sendEvent(new TradeCancelRequestEvent(new Pair<>(mine), false));

		Message alert = awaitReport(trader2, TradeReportType.ALERT);
		assertEquals(String.valueOf(trade.id), alert.getString(ExecID.FIELD));
		assertEquals("trader1", alert.getHeader().getString(OnBehalfOfCompID.FIELD));
		trader2.sendEvent(new TradeCancelConfirmationEvent(0, trade.price, trade.quantity, "DLR/JUN27", com.norvidor.client.util.Side.BUY,
				"2001", "T" + trade.id, trade.buyOrderId, true, "ok"));

		Message answered = awaitReport(trader1, TradeReportType.ACCEPT);
		assertEquals(String.valueOf(trade.id), answered.getString(ExecID.FIELD));
		assertFalse(exchange.getMarket().getTrades().stream().anyMatch(t -> t.id == trade.id));
		trader1.disconnect();
		trader2.disconnect();
	}
}
