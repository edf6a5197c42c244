/*
 * Stand-in exchange for local runs (stands in for the exchange's request-for-quote service, not part of
 * the product). A QuoteRequest is acknowledged to its requester and passed on to the other connected
 * users permitted the segment; their Quotes go back to the requester, marked best or worse (QuoteMsgID
 * BB/WB/BO/WO) against the other quotes of the request. Accepting a quote (NewOrderSingle OrdType D) is a
 * trade with the quoting account; a QuoteResponse declines it.
 */
package com.norvidor.exchange.fix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	/** How long a request is open when it does not say (ms). */
	private static final long REQUEST_LIFE = 60000;

	private static final class Request {
		final String serverId, clientId, user, account, symbol;
		final BigDecimal quantity;
		final Date expires;
		final List<Offer> quotes = new ArrayList<>();
		boolean done;

		Request(String serverId, String clientId, String user, String account, String symbol, BigDecimal quantity, Date expires) {
			this.serverId = serverId;
			this.clientId = clientId;
			this.user = user;
			this.account = account;
			this.symbol = symbol;
			this.quantity = quantity;
			this.expires = expires;
		}
	}

	/** One side of a market maker's quote, under the id the requester sees. */
	private static final class Offer {
		final String id, makerQuoteId, user, account, msgId;
		final char side;
		final BigDecimal price, size;
		final Request request;

		Offer(String id, String makerQuoteId, String user, String account, char side, BigDecimal price, BigDecimal size, String msgId,
				Request request) {
			this.id = id;
			this.makerQuoteId = makerQuoteId;
			this.user = user;
			this.account = account;
			this.side = side;
			this.price = price;
			this.size = size;
			this.msgId = msgId;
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
		Request r = new Request("RQ" + nextId++, m.getQuoteReqID().getValue(), user, a == null ? null : a.id,
				sym.getSymbol().getValue(), qty, sym.isSetExpireTime() ? sym.getExpireTime().getValue()
						: new Date(System.currentTimeMillis() + REQUEST_LIFE));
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
				fix.send(maker, out);
			}
		}
	}

	/** A market maker's quote: accepted to the maker, and each side passed to the requester. */
	void quote(Quote m, SessionID id) throws FieldNotFound {
		String user = FixAcceptor.userOf(id);
		Request r = m.isSetQuoteReqID() ? requests.get(m.getQuoteReqID().getValue()) : null;
		Account a = market.getAccount(m.isSetAccount() ? m.getAccount().getValue() : null);
		String makerQuoteId = m.getQuoteID().getValue();
		String reason = r == null || r.done || r.expires.before(new Date()) ? "The request is no longer open"
				: a == null || !a.user.equals(user) ? "Unknown account" : !m.isSetBidPx() && !m.isSetOfferPx() ? "No price" : null;
		if (reason != null) {
			fix.send(id, status(makerQuoteId, null, QuoteStatus.REJECTED, reason));
			return;
		}
		fix.send(id, status(makerQuoteId, null, QuoteStatus.PENDING, null));
		for (char side : new char[] { Side.BUY, Side.SELL }) {
			boolean bid = side == Side.BUY;
			if (bid ? !m.isSetBidPx() : !m.isSetOfferPx()) {
				continue;
			}
			BigDecimal px = bid ? m.getBidPx().getValue() : m.getOfferPx().getValue();
			BigDecimal size = bid ? (m.isSetBidSize() ? m.getBidSize().getValue() : r.quantity)
					: (m.isSetOfferSize() ? m.getOfferSize().getValue() : r.quantity);
			boolean best = true;
			for (Offer o : r.quotes) {
				if (o.side == side && (bid ? o.price.compareTo(px) >= 0 : o.price.compareTo(px) <= 0)) {
					best = false;
				}
			}
			Offer o = new Offer("Q" + nextId++, makerQuoteId, user, a.id, side, px, size, (best ? "B" : "W") + (bid ? "B" : "O"), r);
			r.quotes.add(o);
			offers.put(o.id, o);
			Quote out = new Quote(new QuoteID(o.id));
			out.set(new QuoteReqID(r.clientId));
			out.set(new QuoteMsgID(o.msgId));
			out.set(new Symbol(r.symbol));
			if (bid) {
				out.set(new BidPx(px));
				out.set(new BidSize(size));
			} else {
				out.set(new OfferPx(px));
				out.set(new OfferSize(size));
			}
			out.set(new ValidUntilTime(r.expires));
			fix.send(r.user, out);
		}
	}

	/** The requester takes a quote: a trade at the quote's price with the maker's account, reported to both. */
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
			if (q != null) {
				fix.send(user, status(q.id, q.request.clientId, QuoteStatus.REJECTED, reason));
			}
			return;
		}
		q.request.done = true;
		fix.sendReport(user, fix.orders.report(o, ExecType.NEW, null));
		String buy = o.side == Side.BUY ? o.account : q.account, sell = o.side == Side.BUY ? q.account : o.account;
		Trade t = fix.tradeReports.addTrade(1004, o.symbol, q.price, o.quantity, buy, sell, o.orderId, o.orderId);
		o.fill(o.quantity, q.price);
		quickfix.fix50.ExecutionReport er = fix.orders.report(o, ExecType.TRADE, null);
		er.set(new LastQty(o.quantity));
		er.set(new LastPx(q.price));
		er.set(new ExecID("T" + t.id + "." + o.side));
		fix.sendReport(user, er);
		QuoteStatusReport done = status(q.id, q.request.clientId, QuoteStatus.ACCEPTED, null);
		done.set(new OrderQty(o.quantity));
		done.set(new QuoteMsgID(q.msgId));
		fix.send(user, done);
		fix.send(q.user, status(q.makerQuoteId, null, QuoteStatus.ACCEPTED, "Taken by the requester"));
		for (String party : new String[] { user, q.user }) {
			TradeCaptureReport r = new TradeCaptureReport(new LastQty(t.quantity), new LastPx(t.price),
					new TradeDate(new java.text.SimpleDateFormat("yyyyMMdd").format(t.time)));
			r.set(new TrdType(1004));
			r.set(new TrdMatchID(String.valueOf(t.id)));
			r.set(new TradeID(String.valueOf(t.id)));
			r.set(new SecondaryTradeID(q.msgId));
			r.set(new Symbol(t.symbol));
			r.set(new TransactTime(t.time));
			for (char side : new char[] { Side.BUY, Side.SELL }) {
				TradeCaptureReport.NoSides s = new TradeCaptureReport.NoSides();
				s.set(new Side(side));
				String account = side == Side.BUY ? t.buyAccount : t.sellAccount;
				s.set(new quickfix.field.Account(market.getAccount(account).user.equals(party) ? account : "-"));
				r.addGroup(s);
			}
			fix.send(party, r);
		}
	}

	/** The requester declines: the request closes and each quoting maker is told the quote passed. */
	void decline(QuoteResponse m, SessionID id) throws FieldNotFound {
		Offer q = m.isSetQuoteID() ? offers.get(m.getQuoteID().getValue()) : null;
		if (q == null || !q.request.user.equals(FixAcceptor.userOf(id)) || q.request.done) {
			return;
		}
		q.request.done = true;
		for (Offer o : q.request.quotes) {
			fix.send(o.user, status(o.makerQuoteId, null, QuoteStatus.PASS, "Declined by the requester"));
		}
	}
}
