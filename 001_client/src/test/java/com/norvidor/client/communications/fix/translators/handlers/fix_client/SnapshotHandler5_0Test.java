/*
 * Builds MarketDataSnapshotFullRefresh messages in code with the QuickFIX/J fix50 classes and runs
 * them through SnapshotHandler5_0. Each test reads the Quote from the first event returned. The
 * snapshot helper sets the request id and symbol, add appends one entry with only the fields
 * given, and quote runs the handler. The cases cover top of book, non-aggregated depth, trade and
 * fixing prices, and a trade volume entry. One more case passes a SecurityList to
 * SecurityListHandler5_0.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.events.external.ProductDataRequestRejected;
import com.norvidor.client.events.internal.QuoteEventResponse;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import quickfix.field.MDEntryBuyer;
import quickfix.field.MDEntryPositionNo;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.SecurityRequestResult;
import quickfix.field.Symbol;
import quickfix.field.TradeCondition;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.SecurityList;

/**
 * A full refresh (W) as the exchange sends it: the request id says top of book or depth; book
 * entries without a position are dropped.
 */
class SnapshotHandler5_0Test {

	@Test
	void topOfBookTakesFirstPositionedEntries() {
		MarketDataSnapshotFullRefresh w = snapshot("TOP1");
		// Position 0 leaves out the position number, and the next line adds the same bid at
		// position 1.
		add(w, MDEntryType.BID, "1049.5", "10", 0, null);
		add(w, MDEntryType.BID, "1049.5", "10", 1, null);
		add(w, MDEntryType.OFFER, "1051", "7", 1, null);

		Quote q = quote(w);

		assertEquals(0, new BigDecimal("1049.5").compareTo(q.getBidPrice().getAmount()));
		assertEquals(0, new BigDecimal("10").compareTo(q.getBidSize().getQty()));
		// Only price and size of the bid and the offer price are checked.
		assertEquals(0, new BigDecimal("1051").compareTo(q.getOfferPrice().getAmount()));
	}

	@Test
	void nonAggregatedDepthKeepsEachOrderWithItsParty() {
		// With the NAD6 request id, the quote fills its list of non-aggregated bids with one entry
		// per order.
		MarketDataSnapshotFullRefresh w = snapshot("NAD6");
		add(w, MDEntryType.BID, "1049.5", "10", 1, "trader2");
		add(w, MDEntryType.BID, "1049", "5", 2, "trader2");

		List<DepthData> bids = quote(w).getNonaggregatedBids();

		assertEquals(2, bids.size());
		assertEquals(0, new BigDecimal("1049").compareTo(bids.get(1).getPrice().getAmount()));
		// The buyer set on the entry becomes that order's identities array, here holding one
		// party.
		assertArrayEquals(new String[] { "trader2" }, bids.get(1).getIdentities());
	}

	@Test
	void tradeEntriesLeaveTheFixingPrice() {
		MarketDataSnapshotFullRefresh w = snapshot("TOP1");
		// The entry type is passed as a raw char and has no size. The assertions show the handler
		// takes its price as the fixing price.
		add(w, 'W', "1040", null, 0, null);
		// add returns the group it added, and addGroupRef stored a reference to it. Setting the
		// condition afterwards therefore still changes the entry inside the message.
		add(w, MDEntryType.TRADE, "1050", "3", 0, null).set(new TradeCondition("U"));

		Quote q = quote(w);

		assertEquals(0, new BigDecimal("1050").compareTo(q.getLastPrice().getAmount()));
		assertEquals(0, new BigDecimal("1040").compareTo(q.getFixingPrice().getAmount()));
	}

	@Test
	void tradeVolumeOfUnknownProductKeepsTopOfBook() {
		MarketDataSnapshotFullRefresh w = snapshot("TOP1");
		add(w, MDEntryType.BID, "1049.5", "10", 1, null);
		// A trade volume entry with a size but no price must not reset the bid taken from the book
		// entry above.
		add(w, MDEntryType.TRADE_VOLUME, null, "25", 0, null);

		assertEquals(0, new BigDecimal("1049.5").compareTo(quote(w).getBidPrice().getAmount()));
	}

	/** SecurityListHandler5_0, the same package's handler: the exchange's answer for an unknown symbol. */
	@Test
	void securityListWithNoInstrumentsFoundIsRejectedWithThatReason() {
		SecurityList list = new SecurityList();
		// Only the result code is set, and no text. The reason string must therefore come from the
		// handler itself.
		list.set(new SecurityRequestResult(SecurityRequestResult.NO_INSTRUMENTS_FOUND_THAT_MATCH_SELECTION_CRITERIA));
		SecurityList.NoRelatedSym sym = new SecurityList.NoRelatedSym();
		sym.set(new Symbol("XYZ/MAR27"));
		list.addGroup(sym);

		// The first event is cast directly, so any other event type fails the test with a
		// ClassCastException.
		ProductDataRequestRejected rejected = (ProductDataRequestRejected) new SecurityListHandler5_0().getClientEvents(list).get(0);

		assertEquals("No instruments found that match selection criteria", rejected.getReason());
	}

	private static MarketDataSnapshotFullRefresh snapshot(String reqId) {
		MarketDataSnapshotFullRefresh w = new MarketDataSnapshotFullRefresh();
		w.set(new MDReqID(reqId));
		// Every snapshot uses the same symbol, so the tests differ only in request id and entries.
		w.set(new Symbol("DLR/MAR27"));
		return w;
	}

	/** Adds an entry; a null price or size leaves it out, position 0 leaves MDEntryPositionNo out. */
	private static MarketDataSnapshotFullRefresh.NoMDEntries add(MarketDataSnapshotFullRefresh w, char type, String px,
			String size, int position, String buyer) {
		// Fields are set only when given, so entries can lack a price, a size or a position. These
		// are the cases the handler must cope with.
		MarketDataSnapshotFullRefresh.NoMDEntries e = new MarketDataSnapshotFullRefresh.NoMDEntries();
		e.set(new MDEntryType(type));
		if (px != null) {
			e.set(new MDEntryPx(new BigDecimal(px)));
		}
		if (size != null) {
			e.set(new MDEntrySize(new BigDecimal(size)));
		}
		if (position > 0) {
			e.set(new MDEntryPositionNo(position));
		}
		if (buyer != null) {
			e.set(new MDEntryBuyer(buyer));
		}
		// addGroupRef keeps the caller's group object in the message, which lets callers change
		// the entry after adding it.
		w.addGroupRef(e);
		return e;
	}

	private static Quote quote(MarketDataSnapshotFullRefresh w) {
		// Only the first event is read, so the handler's result must start with a
		// QuoteEventResponse.
		QuoteEventResponse response = (QuoteEventResponse) new SnapshotHandler5_0().getClientEvents(w).get(0);
		return response.getQuote();
	}
}
