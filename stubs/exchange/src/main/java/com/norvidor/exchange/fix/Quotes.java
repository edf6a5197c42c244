/*
 * Stand-in exchange for local runs (stands in for the exchange's request-for-quote service, not part of
 * the product). A QuoteRequest is acknowledged to its requester and passed on to the other connected
 * users permitted the segment. Their Quotes are collected until the request's time is up or every one of
 * them has quoted; then the requester gets the result as four Quotes (QuoteMsgID BB/BO best bid and offer,
 * WB/WO the bid and offer averaged, weighted by size, over the quotes that fill the requested quantity) and
 * the request expires (status 7) on both sides. Accepting a figure of the result (NewOrderSingle OrdType D)
 * trades with the quoting accounts; a QuoteResponse declines it; untouched, the result expires (status 6).
 */
package com.norvidor.exchange.fix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.norvidor.exchange.Market;
import com.norvidor.exchange.Market.Account;
import com.norvidor.exchange.Market.Instrument;
import com.norvidor.exchange.Market.Trade;
import com.norvidor.exchange.fix.Book.Order;

import quickfix.FieldNotFound;
import quickfix.SessionID;
import quickfix.field.*;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.Quote;
import quickfix.fix50.QuoteRequest;
import quickfix.fix50.QuoteResponse;
import quickfix.fix50.QuoteStatusReport;
import quickfix.fix50.TradeCaptureReport;

final class Quotes {

	/** How long makers may quote a request, and how long its requester may then take the result (ms). */
	static long requestLife = 60000, acceptLife = 60000;

	private static final class Request {
		final String serverId, clientId, user, symbol;
		final BigDecimal quantity;
		final Date expires;
		/** The users the request went to, and their quotes (one each, the last one). */
		final Set<String> makers = new LinkedHashSet<>();
		final Map<String, MakerQuote> quotes = new LinkedHashMap<>();
		boolean closed, done;

		Request(String serverId, String clientId, String user, String symbol, BigDecimal quantity, Date expires) {
			this.serverId = serverId;
			this.clientId = clientId;
			this.user = user;
			this.symbol = symbol;
			this.quantity = quantity;
			this.expires = expires;
		}
	}

	/** A market maker's quote on a request. */
	private static final class MakerQuote {
		final String quoteId, user, account;
		final BigDecimal bidPx, bidSize, offerPx, offerSize;

		MakerQuote(String quoteId, String user, String account, BigDecimal bidPx, BigDecimal bidSize, BigDecimal offerPx,
				BigDecimal offerSize) {
			this.quoteId = quoteId;
			this.user = user;
			this.account = account;
			this.bidPx = bidPx;
			this.bidSize = bidSize;
			this.offerPx = offerPx;
			this.offerSize = offerSize;
		}

		BigDecimal price(boolean bid) { return bid ? bidPx : offerPx; }
		BigDecimal size(boolean bid) { return bid ? bidSize : offerSize; }
	}

	/** One figure of a request's result, under the id the requester sees. */
	private static final class Offer {
		final String id, msgId;
		final char side;
		final BigDecimal price, size;
		final Request request;

		Offer(String id, String msgId, char side, BigDecimal price, BigDecimal size, Request request) {
			this.id = id;
			this.msgId = msgId;
			this.side = side;
			this.price = price;
			this.size = size;
			this.request = request;
		}
	}

	private final FixAcceptor fix;
	private final Market market;
	private final Map<String, Request> requests = new HashMap<>();
	private final Map<String, Offer> offers = new HashMap<>();
	private long nextId = 1;

	Quotes(FixAcceptor fix, Market market) {
		this.fix = fix;
		this.market = market;
	}

	private QuoteStatusReport status(String quoteId, String quoteReqId, int status, String text) {
		QuoteStatusReport ai = new QuoteStatusReport();
		ai.set(new QuoteID(quoteId));
		if (quoteReqId != null) {
			ai.set(new QuoteReqID(quoteReqId));
		}
		ai.set(new QuoteStatus(status));
		if (text != null) {
			ai.set(new Text(text));
		}
		return ai;
	}

	void request(QuoteRequest m, SessionID id) throws FieldNotFound {
		String user = FixAcceptor.userOf(id);
		QuoteRequest.NoRelatedSym sym = new QuoteRequest.NoRelatedSym();
		m.getGroup(1, sym);
		Instrument i = market.getInstrument(sym.getSymbol().getValue());
		Account a = market.getAccount(sym.isSetAccount() ? sym.getAccount().getValue() : null);
		BigDecimal qty = sym.isSetOrderQty() ? sym.getOrderQty().getValue() : BigDecimal.ZERO;
		Request r = new Request("RQ" + nextId++, m.getQuoteReqID().getValue(), user, sym.getSymbol().getValue(), qty,
				new Date(System.currentTimeMillis() + requestLife));
		QuoteStatusReport ack = status("--", r.clientId, QuoteStatus.PENDING, null);
		ack.set(new Symbol(r.symbol));
		ack.set(new OrderQty(qty));
		ack.set(new quickfix.field.Account(sym.isSetAccount() ? sym.getAccount().getValue() : ""));
		String reason = i == null || !market.getUser(user).isPermitted(i.segment) ? "Unknown instrument"
				: a == null || !a.user.equals(user) ? "Unknown account" : qty.signum() <= 0 ? "Invalid quantity" : null;
		if (reason != null) {
			ack.set(new QuoteStatus(QuoteStatus.REJECTED));
			ack.set(new Text(reason));
			fix.send(id, ack);
			return;
		}
		requests.put(r.serverId, r);
		ack.set(new QuoteReqServerID(r.serverId));
		ack.set(new ExpireTime(r.expires));
		fix.send(id, ack);
		for (String maker : fix.getLoggedOnUsers()) {
			if (!maker.equals(user) && market.getUser(maker).isPermitted(i.segment)) {
				QuoteRequest out = new QuoteRequest(new QuoteReqID(r.serverId));
				out.set(new QuoteReqServerID(r.serverId));
				QuoteRequest.NoRelatedSym s = new QuoteRequest.NoRelatedSym();
				s.set(new Symbol(r.symbol));
				s.set(new quickfix.field.Account("-"));
				s.set(new OrderQty(qty));
				s.set(new ExpireTime(r.expires));
				out.addGroup(s);
				if (fix.send(maker, out)) {
					r.makers.add(maker);
				}
			}
		}
		fix.later(requestLife, () -> close(r));
	}

	/** A market maker's quote: accepted to the maker and kept; the request closes once every maker has quoted. */
	void quote(Quote m, SessionID id) throws FieldNotFound {
		String user = FixAcceptor.userOf(id);
		Request r = m.isSetQuoteReqID() ? requests.get(m.getQuoteReqID().getValue()) : null;
		Account a = market.getAccount(m.isSetAccount() ? m.getAccount().getValue() : null);
		String makerQuoteId = m.getQuoteID().getValue();
		String reason = r == null || r.closed ? "The request is no longer open"
				: !r.makers.contains(user) ? "The request was not sent to " + user
						: a == null || !a.user.equals(user) ? "Unknown account" : !m.isSetBidPx() && !m.isSetOfferPx() ? "No price" : null;
		if (reason != null) {
			fix.send(id, status(makerQuoteId, null, QuoteStatus.REJECTED, reason));
			return;
		}
		r.quotes.put(user, new MakerQuote(makerQuoteId, user, a.id, m.isSetBidPx() ? m.getBidPx().getValue() : null,
				m.isSetBidSize() ? m.getBidSize().getValue() : r.quantity, m.isSetOfferPx() ? m.getOfferPx().getValue() : null,
				m.isSetOfferSize() ? m.getOfferSize().getValue() : r.quantity));
		fix.send(id, status(makerQuoteId, null, QuoteStatus.PENDING, null));
		if (r.quotes.keySet().containsAll(r.makers)) {
			close(r);
		}
	}

	/**
	 * The quotes of one side that fill the quantity, best price first (first come first on equal prices): each
	 * quote with the quantity taken from it. Only the best quote when best is set.
	 */
	private static Map<MakerQuote, BigDecimal> fills(Request r, boolean bid, BigDecimal qty, boolean best) {
		List<MakerQuote> side = new ArrayList<>();
		for (MakerQuote q : r.quotes.values()) {
			if (q.price(bid) != null && q.size(bid).signum() > 0) {
				side.add(q);
			}
		}
		side.sort((x, y) -> bid ? y.bidPx.compareTo(x.bidPx) : x.offerPx.compareTo(y.offerPx));
		Map<MakerQuote, BigDecimal> taken = new LinkedHashMap<>();
		BigDecimal left = qty;
		for (MakerQuote q : side) {
			if (left.signum() <= 0) {
				break;
			}
			BigDecimal take = best ? left : left.min(q.size(bid));
			taken.put(q, take);
			left = left.subtract(take);
		}
		return taken;
	}

	/** The quoting time is over: the requester gets the result (when there are quotes), and the request expires on both sides. */
	private void close(Request r) {
		if (r.closed) {
			return;
		}
		r.closed = true;
		if (r.quotes.isEmpty()) {
			r.done = true;
		} else {
			Date validUntil = new Date(System.currentTimeMillis() + acceptLife);
			for (String msgId : new String[] { "BB", "BO", "WB", "WO" }) {
				boolean bid = msgId.charAt(1) == 'B', best = msgId.charAt(0) == 'B';
				Map<MakerQuote, BigDecimal> taken = fills(r, bid, r.quantity, false);
				if (best && !taken.isEmpty()) {
					MakerQuote top = taken.keySet().iterator().next();
					taken = fills(r, bid, top.size(bid), true);
				}
				BigDecimal size = BigDecimal.ZERO, value = BigDecimal.ZERO;
				for (Map.Entry<MakerQuote, BigDecimal> f : taken.entrySet()) {
					size = size.add(f.getValue());
					value = value.add(f.getValue().multiply(f.getKey().price(bid)));
				}
				BigDecimal px = Market.avg(value, size);
				Offer o = new Offer("Q" + nextId++, msgId, bid ? Side.BUY : Side.SELL, px, size, r);
				offers.put(o.id, o);
				Quote out = new Quote(new QuoteID(o.id));
				out.set(new QuoteReqID(r.clientId));
				out.set(new QuoteMsgID(msgId));
				out.set(new Symbol(r.symbol));
				if (bid) {
					out.set(new BidPx(px));
					out.set(new BidSize(size));
				} else {
					out.set(new OfferPx(px));
					out.set(new OfferSize(size));
				}
				out.set(new ValidUntilTime(validUntil));
				fix.send(r.user, out);
			}
			fix.later(acceptLife, () -> {
				if (!r.done) {
					r.done = true;
					tell(r, QuoteStatus.REMOVED_FROM_MARKET, "The result expired");
				}
			});
		}
		fix.send(r.user, status("--", r.clientId, QuoteStatus.EXPIRED, null));
		for (String maker : r.makers) {
			fix.send(maker, status("--", r.serverId, QuoteStatus.EXPIRED, null));
		}
	}

	/** The requester and the makers who quoted get the status of the result. */
	private void tell(Request r, int status, String text) {
		fix.send(r.user, status("--", r.clientId, status, text));
		for (MakerQuote q : r.quotes.values()) {
			fix.send(q.user, status("--", r.serverId, status, text));
		}
	}

	/** An ExecutionReport of a fill of a quoted order; SecondaryOrderID carries the request. */
	private void sendFill(Order o, Trade t, Request r) {
		quickfix.fix50.ExecutionReport er = fix.orders.fill(o, t);
		er.set(new SecondaryOrderID(r.serverId));
		fix.sendReport(o.user, er);
	}

	/** The requester takes a figure of the result: trades at the quotes' prices with the makers' accounts, reported to both. */
	void accept(NewOrderSingle m, SessionID id) throws FieldNotFound {
		String user = FixAcceptor.userOf(id);
		Offer q = offers.get(m.getQuoteID().getValue());
		Order o = new Order(fix.orders.newOrderId(), m.getClOrdID().getValue(), user, m.isSetAccount() ? m.getAccount().getValue() : null,
				m.getSymbol().getValue(), market.getExchangeId(), m.getSide().getValue(), OrdType.PREVIOUSLY_QUOTED, TimeInForce.DAY,
				q == null ? null : q.price, m.getOrderQty().getValue(), null, null);
		Account a = market.getAccount(o.account);
		String reason = q == null || q.request.done ? "The quote is no longer open"
				: !q.request.user.equals(user) ? "The quote was not for " + user
						: a == null || !a.user.equals(user) ? "Unknown account"
								: o.side == q.side ? "The side does not take the quote"
										: o.quantity.signum() <= 0 || o.quantity.compareTo(q.size) > 0 ? "The quantity is over the quote's" : null;
		if (reason != null) {
			o.status = OrdStatus.REJECTED;
			fix.sendReport(user, fix.orders.report(o, ExecType.REJECTED, reason));
			return;
		}
		Request r = q.request;
		r.done = true;
		boolean bid = q.side == Side.BUY;
		Set<String> traded = new java.util.HashSet<>();
		for (Map.Entry<MakerQuote, BigDecimal> f : fills(r, bid, o.quantity, q.msgId.charAt(0) == 'B').entrySet()) {
			MakerQuote mq = f.getKey();
			BigDecimal qty = f.getValue(), px = mq.price(bid);
			Order maker = new Order(fix.orders.newOrderId(), mq.quoteId, mq.user, mq.account, o.symbol, o.exchange, bid ? Side.BUY : Side.SELL,
					OrdType.PREVIOUSLY_QUOTED, TimeInForce.DAY, px, qty, null, null);
			Order buy = bid ? maker : o, sell = bid ? o : maker;
			Trade t = fix.tradeReports.addTrade(1004, o.symbol, px, qty, buy.account, sell.account, buy.orderId, sell.orderId);
			o.fill(qty, px);
			maker.fill(qty, px);
			sendFill(o, t, r);
			sendFill(maker, t, r);
			QuoteStatusReport actioned = status(mq.quoteId, r.serverId, QuoteStatus.ACCEPTED, "Taken by the requester");
			actioned.set(new OrderQty(qty));
			actioned.set(new QuoteMsgID(q.msgId));
			fix.send(mq.user, actioned);
			traded.add(mq.user);
			for (String party : new String[] { user, mq.user }) {
				TradeCaptureReport tcr = new TradeCaptureReport(new LastQty(t.quantity), new LastPx(t.price),
						new TradeDate(FixAcceptor.day(t.time)));
				tcr.set(new TrdType(1004));
				tcr.set(new TrdMatchID(String.valueOf(t.id)));
				tcr.set(new TradeID(String.valueOf(t.id)));
				tcr.set(new SecondaryTradeID(q.msgId));
				tcr.set(new Symbol(t.symbol));
				tcr.set(new TransactTime(t.time));
				for (char side : new char[] { Side.BUY, Side.SELL }) {
					TradeCaptureReport.NoSides s = new TradeCaptureReport.NoSides();
					s.set(new Side(side));
					String account = side == Side.BUY ? t.buyAccount : t.sellAccount;
					s.set(new quickfix.field.Account(market.getAccount(account).user.equals(party) ? account : "-"));
					tcr.addGroup(s);
				}
				fix.send(party, tcr);
			}
		}
		QuoteStatusReport done = status(q.id, r.clientId, QuoteStatus.ACCEPTED, null);
		done.set(new OrderQty(o.quantity));
		done.set(new QuoteMsgID(q.msgId));
		fix.send(user, done);
		for (MakerQuote mq : r.quotes.values()) {
			if (!traded.contains(mq.user)) {
				fix.send(mq.user, status("--", r.serverId, QuoteStatus.PASS, "Not taken by the requester"));
			}
		}
	}

	/** The requester declines the result: it closes, and the requester and each quoting maker are told it passed. */
	void decline(QuoteResponse m, SessionID id) throws FieldNotFound {
		Offer q = m.isSetQuoteID() ? offers.get(m.getQuoteID().getValue()) : null;
		if (q == null || !q.request.user.equals(FixAcceptor.userOf(id)) || q.request.done) {
			return;
		}
		q.request.done = true;
		tell(q.request, QuoteStatus.PASS, "Declined by the requester");
	}
}
