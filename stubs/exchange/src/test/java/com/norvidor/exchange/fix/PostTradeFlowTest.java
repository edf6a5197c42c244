/*
 * Give-ups/allocations, block-trade confirmations and open sizes against the exchange started in this JVM,
 * after trader1 sold 5 DLR/JUN27 to trader2: the client's AllocationsManager and the confirmation event of the
 * block-trade dialog go out through trader1's FIX line, and the answers come back as the client's events.
 */
package com.norvidor.exchange.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.AllocationRequest;
import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AllocationType;
import com.norvidor.client.events.external.BlockTradeConfirmationEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.events.internal.BlockTradeEvent;
import com.norvidor.client.events.internal.PositionReportRealTimeInternalEvent;
import com.norvidor.client.services.allocations.manager.AllocationsManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.position.manager.PositionManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.Formatter;
import com.norvidor.exchange.ExchangeMain;

import quickfix.field.ClOrdID;
import quickfix.field.ExecID;
import quickfix.field.ExecType;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.OrderID;
import quickfix.field.PreviouslyReported;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TradeDate;
import quickfix.field.TradeReportID;
import quickfix.field.TradeReportTransType;
import quickfix.field.TransactTime;
import quickfix.field.TradeReportType;
import quickfix.field.TrdType;
import quickfix.fix50.TradeCaptureReport;

class PostTradeFlowTest {

	private static ExchangeMain exchange;
	private static FixFlowTest.Line trader1, trader2;
	private static String fillId;
	private static List<GenericEvent> events;

	@BeforeAll
	static void start() throws Exception {
		exchange = FixFlowTest.startExchange();
		trader1 = FixFlowTest.login("trader1", "Trader1pass");
		trader2 = FixFlowTest.login("trader2", "Trader2pass");
		// the line the program's EventDispatcher sends through
		SingletonRegistry.remove(OrderRoutingConnectionManager.class);
		SingletonRegistry.set(OrderRoutingConnectionManager.class, trader1);
		// as OasisApplicationSetup does at the program's start
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, true);
		ProductManager products = new ProductManager();
		for (String symbol : new String[] { "DLR/JUN27", "DLR/MAR27" }) {
			Product product = new Product(Segment.newSegment("FUT", "DEMO"));
			product.setId(symbol);
			// the contract's terms, as the security list gives them to the program
			product.setPriceConversionFactor(BigDecimal.ONE);
			product.setPointValueMultiplier(new BigDecimal("1000"));
			product.setMultiplier(BigDecimal.ONE);
			product.setSettlementPrice(new Price(new BigDecimal("1040")));
			products.addProduct(product);
		}
		ServiceManager.getInstance().serviceReady(products);
		events = FixFlowTest.keep(EventService.getInstance(), AllocationAckEvent.class, BlockTradeEvent.class);
		trader1.send(FixFlowTest.order("PS1", "1001", Side.SELL, "DLR/JUN27", "5", "1120"));
		trader1.await(ClOrdID.FIELD, "PS1");
		trader2.send(FixFlowTest.order("PB1", "2001", Side.BUY, "DLR/JUN27", "5", "1120"));
		fillId = trader1.await(ExecType.FIELD, "F").getString(ExecID.FIELD);
	}

	@AfterAll
	static void stop() throws Exception {
		trader1.disconnect();
		trader2.disconnect();
		exchange.stop();
	}

	/** 2 of trader1's 5 sold move to its account 1002; the exchange accepts the allocation. */
	@Test
	void allocationOfATradeIsAccepted() throws Exception {
		ToAllocateOrder trade = new ToAllocateOrder(SellAction.getInstance(), new SimpleAccount("1001", "1001"),
				new Price(new BigDecimal("1120")), new Size(new BigDecimal("5")), "DLR/JUN27", fillId, fillId, System.currentTimeMillis(),
				false, '0');
		trade.setMarket("DEMO");
		trade.setAllocID("AL1");
		ToAllocateOrder to = ToAllocateOrder.newInstance(trade);
		to.setAccount(new SimpleAccount("1002", "1002"));
		to.setRequestedSize(new Size(new BigDecimal("2")));
		to.setRequestedPrice(trade.getPrice());
		to.setAllocID("AL1-1");
		AllocationRequest request = new AllocationRequest(trade);
		request.getAllocations().add(to);
		new AllocationsManager().sendAllocationRequestEvtFor(request, AllocationType.Allocation);
		AllocationAckEvent ack = FixFlowTest.take(events, AllocationAckEvent.class, e -> "AL1".equals(e.getAllocID()));
		assertEquals(AllocationStatus.ACCEPTED, ack.getAllocStatus());
	}

	/** The open size the market watch and Excel show is 1001's net position, its 10 DLR/MAR27 and 1 bought. */
	@Test
	void openSizeIsTheNetPosition() throws Exception {
		new PositionManager().start();
		List<GenericEvent> shown = FixFlowTest.keep(InternalEventService.getInstance(), PositionReportRealTimeInternalEvent.class);
		ServiceManager.getInstance().getService(PositionManager.class).subscribeToPositionFor("DLR/MAR27", "1001");
		trader2.send(FixFlowTest.order("PS2", "2001", Side.SELL, "DLR/MAR27", "1", "1045"));
		trader2.await(ClOrdID.FIELD, "PS2");
		trader1.send(FixFlowTest.order("PB2", "1001", Side.BUY, "DLR/MAR27", "1", "1045"));
		FixFlowTest.take(shown, PositionReportRealTimeInternalEvent.class, e -> FixFlowTest.is("11", e.getPositionData().getOpenPositionSize()));
	}

	/** Trader2 reports a block trade against trader1's account 1001; trader1 confirms and trader2 learns it. */
	@Test
	void confirmedBlockTradeIsAcceptedForBothSides() throws Exception {
		TradeCaptureReport report = new TradeCaptureReport(new LastQty(new BigDecimal("3")), new LastPx(new BigDecimal("1121")),
				new TradeDate(new SimpleDateFormat("yyyyMMdd").format(new Date())));
		report.set(new TransactTime(new Date()));
		report.set(new TradeReportType(TradeReportType.SUBMIT));
		report.set(new TradeReportTransType(TradeReportTransType.NEW));
		report.set(new PreviouslyReported(false));
		report.set(new TradeReportID("BT1"));
		report.set(new TrdType(TrdType.BLOCK_TRADE));
		report.set(new Symbol("DLR/JUN27"));
		for (char side : new char[] { Side.BUY, Side.SELL }) {
			TradeCaptureReport.NoSides s = new TradeCaptureReport.NoSides();
			s.set(new Side(side));
			s.set(new OrderID("0"));
			s.set(new quickfix.field.Account(side == Side.BUY ? "1001" : "2001"));
			report.addGroup(s);
		}
		trader2.send(report);
		BlockTradeEvent alert = FixFlowTest.take(events, BlockTradeEvent.class,
				e -> "1001".equals(e.getBtGroup().getBuySideHash().get("AccountID")));
		SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(new BlockTradeConfirmationEvent(alert.getOrderId(), alert.getPID(),
				"1001", com.norvidor.client.util.Side.BUY, true, alert.getTrdMatchId(), alert.getTradeRptId(), alert.getUsername(),
				alert.getSize(), alert.getPrice(), alert.getTradeRptRefId()));
		trader2.awaitReport(TradeReportType.ACCEPT);
	}
}
