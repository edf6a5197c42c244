/*
 * Feeds a TradesEvent of four trades through a TradesEventHandler backed by a fresh
 * BlotterManager. It then catches the list that the handler publishes as a
 * BlotterDetailsItemsEvent on the internal bus. The block trade and the entry with show turned off
 * are expected to be dropped, and the two regular trades are expected to come out ordered by time,
 * latest first.
 */
package com.norvidor.client.services.blotter.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.internal.BlotterDetailsItemsEvent;
import com.norvidor.client.events.internal.TradesEvent;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;
import com.norvidor.client.services.blotter.manager.BlotterManager;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Market trade tape: the trades of a market-data snapshot reach the blotter newest first, without block trades or hidden (index) entries. */
class TradesEventHandlerTest {

	@Test
	void snapshotTradesReachTheBlotterNewestFirst() throws Exception {
		// The future is completed by the first BlotterDetailsItemsEvent seen, so a publish on
		// another thread is awaited with a timeout rather than assumed to be immediate; later
		// events leave it unchanged because complete takes effect only once.
		CompletableFuture<List<BlotterItemDetails>> published = new CompletableFuture<>();
		InternalEventService.getInstance().subscribe(BlotterDetailsItemsEvent.class,
				ev -> published.complete(((BlotterDetailsItemsEvent) ev).getBlotterDetailsList()));
		TradeDetails hidden = trade(4000, TradeDetails.TradeType.REGULAR);
		hidden.setShow(false);

		new TradesEventHandler(new BlotterManager()).processEvent(new TradesEvent(Arrays.asList(trade(1000, TradeDetails.TradeType.REGULAR),
				trade(3000, TradeDetails.TradeType.REGULAR), trade(2000, TradeDetails.TradeType.BLOCK_TRADE), hidden)));

		// Times are epoch millis. The trades at 1000, 3000, 2000 (block) and 4000 (hidden) leave
		// only 3000 then 1000, which is why the size is two and the first item is the 3000 one.
		List<BlotterItemDetails> items = published.get(5, TimeUnit.SECONDS);
		assertEquals(2, items.size());
		assertEquals(3000, items.get(0).getTime().getTime());
		assertEquals(1000, items.get(1).getTime().getTime());
		assertTrue(items.get(0).getType() == BlotterItemDetails.BlotterItemType.REGULAR);
	}

	private static TradeDetails trade(long time, TradeDetails.TradeType type) {
		return new TradeDetails("ACME", new Date(time), new Price(new BigDecimal("251")), new Size(new BigDecimal("5")), type, "1001", "2001", false);
	}
}
