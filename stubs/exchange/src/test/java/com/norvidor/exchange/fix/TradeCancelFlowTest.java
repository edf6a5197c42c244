/*
 * Trade cancel between two members against the stand-in exchange started in this JVM: the client's own
 * outgoing handlers (TradeCancelRequestEvent, TradeCancelConfirmationEvent) build the messages.
 */
package com.norvidor.exchange.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.util.Pair;
import com.norvidor.exchange.ExchangeMain;
import com.norvidor.exchange.Market.Trade;

import quickfix.field.*;
import quickfix.fix50.TradeCaptureReport;

class TradeCancelFlowTest {

	private static ExchangeMain exchange;

	@BeforeAll
	static void startExchange() throws Exception {
		exchange = FixFlowTest.startExchange();
	}

	@AfterAll
	static void stopExchange() {
		exchange.stop();
	}

	@Test
	void counterpartyAcceptsTheCancelAndTheTradeIsGone() throws Exception {
		FixFlowTest.Line trader1 = FixFlowTest.login("trader1", "Trader1pass");
		FixFlowTest.Line trader2 = FixFlowTest.login("trader2", "Trader2pass");
		trader1.send(FixFlowTest.order("CS1", "1001", Side.SELL, "DLR/JUN27", "5", "1120"));
		trader1.await(ClOrdID.FIELD, "CS1");
		trader2.send(FixFlowTest.order("CB1", "2001", Side.BUY, "DLR/JUN27", "5", "1120"));
		trader1.await(ExecType.FIELD, "F");
		Trade trade = exchange.getMarket().getTrades().get(exchange.getMarket().getTrades().size() - 1);

		AvailableTrade mine = new AvailableTrade("", "", "T" + trade.id, "", "DLR/JUN27", "1001", "1120", "5", "0",
				com.norvidor.client.util.Side.SELL, trade.sellOrderId, "TradeCancelReason_Other|typo");
		trader1.sendEvent(new TradeCancelRequestEvent(new Pair<>(mine), false));

		TradeCaptureReport alert = trader2.awaitReport(TradeReportType.ALERT);
		assertEquals(String.valueOf(trade.id), alert.getString(ExecID.FIELD));
		assertEquals("trader1", alert.getHeader().getString(OnBehalfOfCompID.FIELD));
		trader2.sendEvent(new TradeCancelConfirmationEvent(0, trade.price, trade.quantity, "DLR/JUN27", com.norvidor.client.util.Side.BUY,
				"2001", "T" + trade.id, trade.buyOrderId, true, "ok"));

		TradeCaptureReport answered = trader1.awaitReport(TradeReportType.ACCEPT);
		assertEquals(String.valueOf(trade.id), answered.getString(ExecID.FIELD));
		assertFalse(exchange.getMarket().getTrades().stream().anyMatch(t -> t.id == trade.id));
		trader1.disconnect();
		trader2.disconnect();
	}
}
