/*
 * Stand-in exchange for local runs (stands in for the exchange's market-data feed, not part of the product).
 * MarketDataRequest subscriptions; each answer, and each later update of a subscribed instrument, is a
 * full MarketDataSnapshotFullRefresh built from the Book and the day's trades (the client drops
 * incremental refreshes); trades the session was not sent yet go in it as trade entries too (the
 * client's trade blotter). An unsubscribe stops them.
 */
package com.norvidor.exchange.fix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import com.norvidor.exchange.Market;
import com.norvidor.exchange.Market.Instrument;
import com.norvidor.exchange.Market.Trade;
import com.norvidor.exchange.fix.Book.Order;

import quickfix.FieldNotFound;
import quickfix.SessionID;
import quickfix.field.Account;
import quickfix.field.MDEntryBuyer;
import quickfix.field.MDEntryDate;
import quickfix.field.MDEntryPositionNo;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySeller;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntrySizes;
import quickfix.field.MDEntryTime;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDReqRejReason;
import quickfix.field.NoMDEntries;
import quickfix.field.NumberOfOrders;
import quickfix.field.OrderID;
import quickfix.field.SecurityExchange;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.field.TradeCondition;
import quickfix.field.TrdType;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.MarketDataRequestReject;
import quickfix.fix50.MarketDataSnapshotFullRefresh;

final class MarketData {

	/** What one MarketDataRequest asked for. */
	private static final class Subscription {
		final SessionID session;
		final String reqId;
		final Set<String> symbols = new HashSet<>();
		final Set<Character> types = new HashSet<>();
		final int depth;
		final boolean aggregated;

		Subscription(SessionID session, String reqId, int depth, boolean aggregated) {
			this.session = session;
			this.reqId = reqId;
			this.depth = depth;
			this.aggregated = aggregated;
		}
	}

	private final FixAcceptor fix;
	private final Market market;
	private final List<Subscription> subscriptions = new ArrayList<>();
	/** Per session and symbol, the id of the last trade sent as a trade entry (each trade goes once to the blotter). */
	private final Map<SessionID, Map<String, Long>> tradesSent = new HashMap<>();

	MarketData(FixAcceptor fix, Market market) {
		this.fix = fix;
		this.market = market;
	}

	void request(MarketDataRequest m, SessionID id) throws FieldNotFound {
		String reqId = m.getMDReqID().getValue();
		char type = m.getSubscriptionRequestType().getValue();
		List<String> symbols = new ArrayList<>();
		MarketDataRequest.NoRelatedSym sym = new MarketDataRequest.NoRelatedSym();
		for (int n = 1; m.isSetNoRelatedSym() && n <= m.getNoRelatedSym().getValue(); n++) {
			symbols.add(m.getGroup(n, sym).getString(Symbol.FIELD));
		}
		if (type == SubscriptionRequestType.DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST) {
			for (Subscription s : subscriptions) {
				if (s.session.equals(id) && s.reqId.equals(reqId)) {
					s.symbols.removeAll(symbols.isEmpty() ? new ArrayList<>(s.symbols) : symbols);
				}
			}
			subscriptions.removeIf(s -> s.symbols.isEmpty());
			return;
		}
		Subscription s = new Subscription(id, reqId, m.isSetMarketDepth() ? m.getMarketDepth().getValue() : 0,
				!m.isSetAggregatedBook() || m.getAggregatedBook().getValue());
		MarketDataRequest.NoMDEntryTypes t = new MarketDataRequest.NoMDEntryTypes();
		for (int n = 1; m.isSetNoMDEntryTypes() && n <= m.getNoMDEntryTypes().getValue(); n++) {
			s.types.add(m.getGroup(n, t).getChar(MDEntryType.FIELD));
		}
		for (String symbol : symbols) {
			Instrument i = market.getInstrument(symbol);
			if (i == null || !market.getUser(FixAcceptor.userOf(id)).isPermitted(i.segment)) {
				MarketDataRequestReject reject = new MarketDataRequestReject(new MDReqID(reqId));
				reject.set(new MDReqRejReason(MDReqRejReason.UNKNOWN_SYMBOL));
				reject.set(new Text("Unknown instrument " + symbol));
				fix.send(id, reject);
				continue;
			}
			s.symbols.add(symbol);
			fix.send(id, snapshot(s, i));
		}
		if (type == SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES && !s.symbols.isEmpty()) {
			subscriptions.add(s);
		}
	}

	/** Sends a new snapshot of the instrument to every subscription that has it. */
	void changed(String symbol) {
		for (Subscription s : subscriptions) {
			if (s.symbols.contains(symbol)) {
				fix.send(s.session, snapshot(s, market.getInstrument(symbol)));
			}
		}
	}

	void dropSession(SessionID id) {
		tradesSent.remove(id);
		subscriptions.removeIf(s -> s.session.equals(id));
	}

	private MarketDataSnapshotFullRefresh snapshot(Subscription s, Instrument i) {
		MarketDataSnapshotFullRefresh w = new MarketDataSnapshotFullRefresh();
		w.set(new MDReqID(s.reqId));
		w.set(new Symbol(i.symbol));
		w.set(new SecurityExchange(market.getSegment(i.segment).marketId));
		List<MarketDataSnapshotFullRefresh.NoMDEntries> entries = new ArrayList<>();
		if (s.types.contains(MDEntryType.BID)) {
			addBook(entries, s, i.symbol, Book.BUY, MDEntryType.BID);
		}
		if (s.types.contains(MDEntryType.OFFER)) {
			addBook(entries, s, i.symbol, Book.SELL, MDEntryType.OFFER);
		}
		List<Trade> trades = new ArrayList<>();
		for (Trade t : market.getTrades()) {
			if (t.symbol.equals(i.symbol)) {
				trades.add(t);
			}
		}
		if (!trades.isEmpty()) {
			Trade last = trades.get(trades.size() - 1);
			BigDecimal high = last.price, low = last.price, volume = BigDecimal.ZERO;
			for (Trade t : trades) {
				high = high.max(t.price);
				low = low.min(t.price);
				volume = volume.add(t.quantity);
			}
			MarketDataSnapshotFullRefresh.NoMDEntries e = add(entries, s, MDEntryType.TRADE, last.price, last.quantity);
			if (e != null) {
				e.set(new MDEntryDate(last.time));
				e.set(new MDEntryTime(last.time));
				e.set(new TradeCondition("U"));
			}
			add(entries, s, MDEntryType.OPENING_PRICE, trades.get(0).price, null);
			add(entries, s, MDEntryType.TRADING_SESSION_HIGH_PRICE, high, null);
			add(entries, s, MDEntryType.TRADING_SESSION_LOW_PRICE, low, null);
			add(entries, s, MDEntryType.TRADE_VOLUME, null, volume);
		}
		add(entries, s, MDEntryType.SETTLEMENT_PRICE, i.settlementPrice, null);
		if (s.types.contains(MDEntryType.TRADE)) {
			Map<String, Long> sent = tradesSent.computeIfAbsent(s.session, k -> new HashMap<>());
			for (Trade t : trades) {
				int type = fix.tradeReports.type(t);
				if (t.id > sent.getOrDefault(i.symbol, 0L) && (type == TrdType.REGULAR_TRADE || type == TrdType.BLOCK_TRADE)) {
					MarketDataSnapshotFullRefresh.NoMDEntries e = add(entries, s, MDEntryType.TRADE, t.price, t.quantity);
					e.set(new MDEntryDate(t.time));
					e.set(new MDEntryTime(t.time));
					e.set(new TrdType(type));
				}
			}
			if (!trades.isEmpty()) {
				sent.put(i.symbol, trades.get(trades.size() - 1).id);
			}
		}
		for (MarketDataSnapshotFullRefresh.NoMDEntries e : entries) {
			w.addGroup(e);
		}
		if (entries.isEmpty()) {
			w.setInt(NoMDEntries.FIELD, 0);
		}
		return w;
	}

	/** The side's resting orders, one entry per price (aggregated) or per order, best first, up to the depth asked. */
	private void addBook(List<MarketDataSnapshotFullRefresh.NoMDEntries> entries, Subscription s, String symbol, char side, char type) {
		Map<BigDecimal, BigDecimal[]> levels = new LinkedHashMap<>();
		Map<BigDecimal, List<Order>> owners = new HashMap<>();
		String subscriber = FixAcceptor.userOf(s.session);
		int position = 0;
		for (Order o : fix.orders.book.getOrders(symbol, side)) {
			if (!s.aggregated) {
				if (s.depth > 0 && position == s.depth) {
					break;
				}
				MarketDataSnapshotFullRefresh.NoMDEntries e = add(entries, s, type, o.price, o.getShownQty());
				e.set(new MDEntryPositionNo(++position));
				e.set(new OrderID(o.orderId));
				setOwners(e, type, Collections.singletonList(o), subscriber);
				continue;
			}
			BigDecimal[] level = levels.computeIfAbsent(o.price, p -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
			level[0] = level[0].add(o.getShownQty());
			level[1] = level[1].add(BigDecimal.ONE);
			owners.computeIfAbsent(o.price, p -> new ArrayList<>()).add(o);
		}
		for (Map.Entry<BigDecimal, BigDecimal[]> l : levels.entrySet()) {
			if (s.depth > 0 && position == s.depth) {
				break;
			}
			MarketDataSnapshotFullRefresh.NoMDEntries e = add(entries, s, type, l.getKey(), l.getValue()[0]);
			e.set(new MDEntryPositionNo(++position));
			e.set(new NumberOfOrders(l.getValue()[1].intValue()));
			setOwners(e, type, owners.get(l.getKey()), subscriber);
		}
	}

	/**
	 * The trader (MDEntryBuyer/MDEntrySeller), account and shown size of each order of an entry,
	 * '|'-separated; the subscriber sees its own orders' trader and account, others' as "*".
	 */
	private static void setOwners(MarketDataSnapshotFullRefresh.NoMDEntries e, char type, List<Order> orders, String subscriber) {
		StringJoiner traders = new StringJoiner("|"), accounts = new StringJoiner("|"), sizes = new StringJoiner("|");
		for (Order o : orders) {
			boolean own = o.user.equals(subscriber);
			traders.add(own ? o.user : "*");
			accounts.add(own && o.account != null ? o.account : "*");
			sizes.add(o.getShownQty().toPlainString());
		}
		if (type == MDEntryType.BID) {
			e.set(new MDEntryBuyer(traders.toString()));
		} else {
			e.set(new MDEntrySeller(traders.toString()));
		}
		e.set(new Account(accounts.toString()));
		e.set(new MDEntrySizes(sizes.toString()));
	}

	/** A new entry of a type the subscription asked for (else none, and null). */
	private MarketDataSnapshotFullRefresh.NoMDEntries add(List<MarketDataSnapshotFullRefresh.NoMDEntries> entries, Subscription s, char type, BigDecimal px,
			BigDecimal size) {
		if (!s.types.contains(type)) {
			return null;
		}
		MarketDataSnapshotFullRefresh.NoMDEntries e = new MarketDataSnapshotFullRefresh.NoMDEntries();
		e.set(new MDEntryType(type));
		if (px != null) {
			e.set(new MDEntryPx(px));
		}
		if (size != null) {
			e.set(new MDEntrySize(size));
		}
		entries.add(e);
		return e;
	}
}
