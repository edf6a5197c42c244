/*
 * The user queries against the exchange started in this JVM, after trader1 sold 5 DLR/JUN27
 * to trader2: the client's QueryManager sends through trader1's FIX line and its handlers publish the
 * internal events the user-queries model reads; the day summary and trade report come from the web
 * services through the order-routing connection manager, as DaySummaryHelper and TradeReportHelper ask; the
 * contracts description is built by the view itself (headless).
 */
package com.norvidor.exchange.fix;

import static com.norvidor.exchange.fix.FixFlowTest.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PositionReportOnDemandInternalEvent;
import com.norvidor.client.events.internal.TradesByAccountInternalEvent;
import com.norvidor.client.events.internal.TradesHistoryInternalEvent;
import com.norvidor.client.gui.lifecycle.OasisApplicationSetup;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.UserQueriesViewImpl;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.services.queries.manager.QueryManager;
import com.norvidor.client.util.TradeReportRequestIdUtil;
import com.norvidor.client.webservices.dto.SummaryDayItem;
import com.norvidor.client.webservices.dto.TradeReportItem;
import com.norvidor.exchange.ExchangeMain;

import ar.com.primary.model.enums.ContractType;
import quickfix.field.ClOrdID;
import quickfix.field.ExecType;
import quickfix.field.Side;

class UserQueriesFlowTest {

	private static ExchangeMain exchange;
	private static FixFlowTest.Line trader1, trader2;
	private static QueryManager queries;
	private static List<GenericEvent> events;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		exchange = FixFlowTest.startExchange();
		trader1 = FixFlowTest.login("trader1", "Trader1pass");
		trader2 = FixFlowTest.login("trader2", "Trader2pass");
		// the line the program's EventDispatcher sends through
		SingletonRegistry.remove(OrderRoutingConnectionManager.class);
		SingletonRegistry.set(OrderRoutingConnectionManager.class, trader1);
		// the program's start-up settings (the position reports format their amounts, the view reads its combos)
		new OasisApplicationSetup().apply();
		Segment segment = Segment.newSegment("FUT", "DEMO");
		SegmentProcessing.instance().loadSegmentList(Collections.singletonList(new MarketSegmentStatusData(segment, MarketStatus.Open)));
		Product product = new Product(segment);
		product.setId("DLR/JUN27");
		product.setType(ContractType.FUTURE);
		ProductManager products = new ProductManager();
		products.addProduct(product);
		ServiceManager.getInstance().serviceReady(products);
		queries = new QueryManager();
		queries.start();
		events = FixFlowTest.keep(InternalEventService.getInstance(), TradesHistoryInternalEvent.class, TradesByAccountInternalEvent.class,
				PositionReportOnDemandInternalEvent.class);
		trader1.send(FixFlowTest.order("QS1", "1001", Side.SELL, "DLR/JUN27", "5", "1120"));
		trader1.await(ClOrdID.FIELD, "QS1");
		trader2.send(FixFlowTest.order("QB1", "2001", Side.BUY, "DLR/JUN27", "5", "1120"));
		trader1.await(ExecType.FIELD, "F");
	}

	@AfterAll
	static void stop() throws Exception {
		trader1.disconnect();
		trader2.disconnect();
		exchange.stop();
	}

	/** The contract's trade history, whoever traded. */
	@Test
	void tradeHistoryOfTheSelectedContract() throws Exception {
		String rId = TradeReportRequestIdUtil.getInstance().getIdForQuery();
		queries.sendRequestForTradesFor("DLR/JUN27", rId);
		TradesHistoryInternalEvent history = FixFlowTest.take(events, TradesHistoryInternalEvent.class, e -> rId.equals(e.getRId()));
		assertEquals("DLR/JUN27", history.getProd().getId());
		assertEquals(1, history.getTHistory().size());
		assertTrue(is("1120", history.getTHistory().get(0).getLastPrice().getAmount()));
	}

	/** The user's trades show the user's own side only. */
	@Test
	void tradesByUserShowOnlyTheUsersSide() throws Exception {
		String rId = TradeReportRequestIdUtil.getInstance().getIdForTradesByUser();
		queries.sendRequestForTradesByUser("trader1", rId, "DEMO", OperationType.ALL);
		List<Quote> trades = FixFlowTest.take(events, TradesByAccountInternalEvent.class, e -> rId.equals(e.getRId())).getTrades();
		assertEquals(1, trades.size());
		assertEquals("1001", trades.get(0).getSellSide());
		assertTrue(!"2001".equals(trades.get(0).getBuySide()));
	}

	/** The day summary counts the trade; the trade report lists trader1's side of it. */
	@Test
	void daySummaryAndTradeReport() throws Exception {
		SummaryDayItem item = trader1.getSummaryDayReport().getItems().stream().filter(i -> "DLR/JUN27".equals(i.getProduct()))
				.findFirst().get();
		assertEquals(1, item.getTrades().intValue());
		assertTrue(is("5", item.getVol()));
		Map<String, List<Map<String, String>>> criteria = new HashMap<>();
		criteria.put("filterOperationRequest", new ArrayList<>());
		List<TradeReportItem> report = trader1.getTradeReport(criteria).getItems();
		assertEquals(1, report.size());
		assertEquals("1001", report.get(0).getAccountOrigin());
		assertEquals("2001", report.get(0).getAccountDestination());
	}

	/** The account's positions arrive together, once the last report of the request is in. */
	@Test
	void positionsOfTheAccount() throws Exception {
		queries.sendPositionRequestFor(new SimpleAccount("1001", "1001"));
		PositionData position = FixFlowTest.take(events, PositionReportOnDemandInternalEvent.class, e -> "1001".equals(e.getAccId()))
				.getPositions().stream().filter(p -> "DLR/JUN27".equals(p.getSymbol())).findFirst().get();
		assertTrue(is("5", position.getSellQty().getQty()));
	}

	/** The contracts description has a row per contract the view's filter takes in. */
	@Test
	void contractsDescription() throws Exception {
		UserQueriesViewImpl[] view = new UserQueriesViewImpl[1];
		SwingUtilities.invokeAndWait(() -> {
			view[0] = new UserQueriesViewImpl();
			// as the view does once the products are there
			view[0].getFilterData().commitChanges();
			view[0].showProductsDescription();
		});
		JTable table = table(view[0]);
		assertEquals(1, table.getRowCount());
		assertEquals("DLR/JUN27", table.getValueAt(0, 0));
	}

	private static JTable table(Container c) {
		for (Component child : c.getComponents()) {
			JTable t = child instanceof JTable ? (JTable) child : child instanceof Container ? table((Container) child) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
