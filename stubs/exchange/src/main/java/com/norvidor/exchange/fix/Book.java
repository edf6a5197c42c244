/*
 * Stand-in exchange for local runs (stands in for the exchange's matching engine, not part of the product).
 * The price-time order book of every instrument: resting orders by side, best price first and, at one
 * price, the oldest first. An incoming order trades against the other side at the resting order's price
 * while the prices cross.
 */
package com.norvidor.exchange.fix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.norvidor.exchange.Market;

final class Book {

	static final char BUY = '1', SELL = '2';

	/** An order as the exchange keeps it. */
	static final class Order {
		final String orderId;
		String clOrdId;
		String origClOrdId;
		final String user, account, symbol, exchange;
		final char side, ordType, timeInForce;
		final String expireDate, execInst;
		BigDecimal price, quantity;
		BigDecimal cumQty = BigDecimal.ZERO, cumValue = BigDecimal.ZERO;
		/** Iceberg: the quantity the book shows at a time (null: all of it). */
		BigDecimal displayQty;
		/** OrdStatus: '0' new, '1' partially filled, '2' filled, '4' canceled, '5' replaced, '8' rejected. */
		char status = '0';
		long seq;

		Order(String orderId, String clOrdId, String user, String account, String symbol, String exchange, char side,
				char ordType, char timeInForce, BigDecimal price, BigDecimal quantity, String expireDate, String execInst) {
			this.orderId = orderId;
			this.clOrdId = clOrdId;
			this.user = user;
			this.account = account;
			this.symbol = symbol;
			this.exchange = exchange;
			this.side = side;
			this.ordType = ordType;
			this.timeInForce = timeInForce;
			this.price = price;
			this.quantity = quantity;
			this.expireDate = expireDate;
			this.execInst = execInst;
		}

		boolean isLive() { return status == '0' || status == '1'; }
		BigDecimal getLeavesQty() { return isLive() ? quantity.subtract(cumQty) : BigDecimal.ZERO; }
		BigDecimal getShownQty() { return displayQty == null ? getLeavesQty() : displayQty.min(getLeavesQty()); }
		BigDecimal getAvgPx() { return Market.avg(cumValue, cumQty); }

		void fill(BigDecimal qty, BigDecimal px) {
			cumQty = cumQty.add(qty);
			cumValue = cumValue.add(qty.multiply(px));
			status = cumQty.compareTo(quantity) >= 0 ? '2' : '1';
		}
	}

	/** One match: the incoming order, the resting one, and the quantity and price. */
	static final class Fill {
		final Order incoming, resting;
		final BigDecimal quantity, price;

		Fill(Order incoming, Order resting, BigDecimal quantity, BigDecimal price) {
			this.incoming = incoming;
			this.resting = resting;
			this.quantity = quantity;
			this.price = price;
		}
	}

	private static final Comparator<Order> BIDS = Comparator.comparing((Order o) -> o.price).reversed()
			.thenComparingLong(o -> o.seq);
	private static final Comparator<Order> OFFERS = Comparator.comparing((Order o) -> o.price).thenComparingLong(o -> o.seq);

	private final Map<String, TreeSet<Order>> bids = new HashMap<>(), offers = new HashMap<>();
	private long nextSeq = 1;

	private TreeSet<Order> side(String symbol, char side) {
		return (side == BUY ? bids : offers).computeIfAbsent(symbol, s -> new TreeSet<>(side == BUY ? BIDS : OFFERS));
	}

	/** Resting orders of one side, best first. */
	List<Order> getOrders(String symbol, char side) {
		return new ArrayList<>(side(symbol, side));
	}

	/** The quantity the other side could trade with the order now (for fill-or-kill). */
	BigDecimal available(Order order) {
		BigDecimal qty = BigDecimal.ZERO;
		for (Order r : side(order.symbol, order.side == BUY ? SELL : BUY)) {
			if (!crosses(order, r)) {
				break;
			}
			qty = qty.add(r.getLeavesQty());
		}
		return qty;
	}

	private static boolean crosses(Order in, Order resting) {
		return in.price == null || (in.side == BUY ? in.price.compareTo(resting.price) >= 0 : in.price.compareTo(resting.price) <= 0);
	}

	/** Trades the order against the other side; a limit order's rest, if any, is left for the caller to add. */
	List<Fill> match(Order order) {
		List<Fill> fills = new ArrayList<>();
		TreeSet<Order> other = side(order.symbol, order.side == BUY ? SELL : BUY);
		while (order.getLeavesQty().signum() > 0 && !other.isEmpty() && crosses(order, other.first())) {
			Order resting = other.first();
			BigDecimal qty = order.getLeavesQty().min(resting.getLeavesQty());
			order.fill(qty, resting.price);
			resting.fill(qty, resting.price);
			if (!resting.isLive()) {
				other.pollFirst();
			}
			fills.add(new Fill(order, resting, qty, resting.price));
		}
		return fills;
	}

	/** Puts the order in the book, behind the orders already at its price. */
	void add(Order order) {
		order.seq = nextSeq++;
		side(order.symbol, order.side).add(order);
	}

	void remove(Order order) {
		side(order.symbol, order.side).remove(order);
	}
}
