/*
 * Stand-in exchange for local runs (stands in for the exchange's order entry, not part of the product).
 * New, cancel, replace, mass-cancel and mass-status requests against the Book; every answer is an
 * ExecutionReport (or OrderCancelReject / OrderMassCancelReport) built from the order as the book
 * holds it. Matches are recorded as the Market's trades and reported to both sides.
 */
package com.norvidor.exchange.fix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.norvidor.exchange.Market;
import com.norvidor.exchange.Market.Account;
import com.norvidor.exchange.Market.Instrument;
import com.norvidor.exchange.Market.Trade;
import com.norvidor.exchange.fix.Book.Fill;
import com.norvidor.exchange.fix.Book.Order;

import ar.com.primary.model.enums.ContractType;
import ar.com.primary.utils.CFICodeTranslator;
import quickfix.FieldNotFound;
import quickfix.field.*;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReject;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.OrderMassCancelReport;
import quickfix.fix50.OrderMassCancelRequest;
import quickfix.fix50.OrderMassStatusRequest;

final class Orders {

	private final FixAcceptor fix;
	private final Market market;
	final Book book = new Book();
	/** Every order by OrderID, in entry order. */
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private long nextOrderId = 1, nextExecId = 1;
	/** Stop prices of the stop and stop-limit orders, and those of them not yet triggered (off the book). */
	private final Map<Order, BigDecimal> stopPx = new java.util.HashMap<>();
	private final List<Order> waiting = new ArrayList<>();

	Orders(FixAcceptor fix, Market market) {
		this.fix = fix;
		this.market = market;
	}

	String newOrderId() {
		return "O" + nextOrderId++;
	}

	void newOrder(NewOrderSingle m, String user) throws FieldNotFound {
		Order o = new Order(newOrderId(), m.getClOrdID().getValue(), user, m.isSetAccount() ? m.getAccount().getValue() : null,
				m.getSymbol().getValue(), m.isSetSecurityExchange() ? m.getSecurityExchange().getValue() : market.getExchangeId(),
				m.getSide().getValue(), m.getOrdType().getValue(),
				m.isSetTimeInForce() ? m.getTimeInForce().getValue() : TimeInForce.DAY, m.isSetPrice() ? m.getPrice().getValue() : null,
				m.getOrderQty().getValue(), m.isSetExpireDate() ? m.getExpireDate().getValue() : null,
				m.isSetExecInst() ? m.getExecInst().getValue() : null);
		if (m.isSetStopPx()) {
			stopPx.put(o, m.getStopPx().getValue());
		}
		if (m.isSetDisplayQty()) {
			o.displayQty = m.getDisplayQty().getValue();
		}
		enter(o);
	}

	/** Checks and books an order: a reject with its reason, or New followed by its fills. */
	void enter(Order o) {
		String reason = check(o);
		if (reason != null) {
			o.status = OrdStatus.REJECTED;
			fix.sendReport(o.user, report(o, ExecType.REJECTED, reason));
			return;
		}
		orders.put(o.orderId, o);
		fix.sendReport(o.user, report(o, ExecType.NEW, null));
		if (stopPx.containsKey(o)) {
			// a stop waits off the book until a trade reaches its stop price
			waiting.add(o);
			return;
		}
		work(o);
	}

	/** Why the order can't be booked, or null. */
	private String check(Order o) {
		Instrument i = market.getInstrument(o.symbol);
		Account a = market.getAccount(o.account);
		if (i == null) {
			return "Unknown instrument " + o.symbol;
		}
		if (a == null || !a.user.equals(o.user)) {
			return "Account " + o.account + " is not one of " + o.user + "'s";
		}
		if (!market.getUser(o.user).isPermitted(i.segment)) {
			return "Segment " + i.segment + " is not permitted to " + o.user;
		}
		boolean stop = o.ordType == OrdType.STOP || o.ordType == OrdType.STOP_LIMIT;
		if (o.ordType != OrdType.LIMIT && o.ordType != OrdType.MARKET && o.ordType != OrdType.MARKET_WITH_LEFTOVER_AS_LIMIT && !stop) {
			return "Order type " + o.ordType + " is not accepted";
		}
		if (o.quantity.signum() <= 0 || o.quantity.stripTrailingZeros().scale() > 0) {
			return "Quantity " + o.quantity.toPlainString() + " is not a positive whole number";
		}
		if (stop && (stopPx.get(o) == null || stopPx.get(o).signum() <= 0)) {
			return "A stop order needs a positive stop price";
		}
		if (o.ordType == OrdType.LIMIT || o.ordType == OrdType.STOP_LIMIT) {
			if (o.price == null || o.price.signum() <= 0) {
				return "A limit order needs a positive price";
			}
			if (o.price.remainder(i.priceTick).signum() != 0) {
				return "Price " + o.price.toPlainString() + " is not a multiple of the tick " + i.priceTick.toPlainString();
			}
		} else if (!stop && book.available(o).signum() == 0) {
			return "No orders on the other side for a market order";
		}
		return null;
	}

	/** Matches the order, rests what is left of a limit order, cancels what is left of the others. */
	private void work(Order o) {
		boolean rests = (o.ordType == OrdType.LIMIT || o.ordType == OrdType.STOP_LIMIT || o.ordType == OrdType.MARKET_WITH_LEFTOVER_AS_LIMIT)
				&& o.timeInForce != TimeInForce.IMMEDIATE_OR_CANCEL
				&& o.timeInForce != TimeInForce.FILL_OR_KILL;
		BigDecimal last = null;
		if (o.timeInForce != TimeInForce.FILL_OR_KILL || book.available(o).compareTo(o.quantity) >= 0) {
			List<Trade> trades = new ArrayList<>();
			for (Fill f : book.match(o)) {
				Order buy = f.incoming.side == Book.BUY ? f.incoming : f.resting;
				Order sell = buy == f.incoming ? f.resting : f.incoming;
				Trade t = market.addTrade(o.symbol, f.price, f.quantity, buy.account, buy.user, buy.orderId, sell.account, sell.user,
						sell.orderId);
				trades.add(t);
				fix.sendReport(f.resting.user, fill(f.resting, t));
				fix.sendReport(f.incoming.user, fill(f.incoming, t));
			}
			fix.tradeReports.traded(trades);
			last = trades.isEmpty() ? null : trades.get(trades.size() - 1).price;
			if (last != null && o.price == null && o.ordType == OrdType.MARKET_WITH_LEFTOVER_AS_LIMIT) {
				o.price = last; // what is left rests at the last fill's price
			}
		}
		if (o.isLive()) {
			if (rests) {
				book.add(o);
			} else {
				o.status = OrdStatus.CANCELED;
				fix.sendReport(o.user, report(o, ExecType.CANCELED, "Not filled at once: the rest is canceled"));
			}
		}
		fix.marketData.changed(o.symbol);
		if (last != null) {
			trigger(o.symbol, last);
		}
	}

	/** Works the waiting stops of the symbol that the last trade price reached (buy: at or above, sell: at or below). */
	private void trigger(String symbol, BigDecimal last) {
		for (Order s : new ArrayList<>(waiting)) {
			BigDecimal px = stopPx.get(s);
			if (s.symbol.equals(symbol) && waiting.contains(s) && (s.side == Book.BUY ? last.compareTo(px) >= 0 : last.compareTo(px) <= 0)) {
				waiting.remove(s);
				work(s);
			}
		}
	}

	/** The ExecutionReport of the order's fill in the trade. */
	ExecutionReport fill(Order o, Trade t) {
		ExecutionReport er = report(o, ExecType.TRADE, null);
		er.set(new ExecID("T" + t.id + "." + o.side));
		er.set(new LastQty(t.quantity));
		er.set(new LastPx(t.price));
		return er;
	}

	/** An ExecutionReport with the order as it stands. */
	ExecutionReport report(Order o, char execType, String text) {
		ExecutionReport er = new ExecutionReport(new OrderID(o.orderId), new ExecID("E" + nextExecId++), new ExecType(execType),
				new OrdStatus(o.status), new Side(o.side), new LeavesQty(o.getLeavesQty()), new CumQty(o.cumQty));
		er.set(new ClOrdID(o.clOrdId));
		if (o.origClOrdId != null) {
			er.set(new OrigClOrdID(o.origClOrdId));
		}
		if (o.account != null) {
			er.set(new quickfix.field.Account(o.account));
		}
		er.set(new Symbol(o.symbol));
		er.set(new SecurityExchange(o.exchange));
		er.set(new OrderQty(o.quantity));
		if (o.price != null) {
			er.set(new Price(o.price));
		}
		er.set(new OrdType(o.ordType));
		if (stopPx.containsKey(o)) {
			er.set(new StopPx(stopPx.get(o)));
		}
		if (o.displayQty != null) {
			er.set(new DisplayQty(o.displayQty));
		}
		er.set(new TimeInForce(o.timeInForce));
		if (o.expireDate != null) {
			er.set(new ExpireDate(o.expireDate));
		}
		if (o.execInst != null) {
			er.set(new ExecInst(o.execInst));
		}
		er.set(new AvgPx(o.getAvgPx()));
		er.set(new TransactTime(new Date()));
		if (text != null) {
			er.set(new Text(text));
		}
		return er;
	}

	/** The order a cancel or replace names: by OrderID, else by OrigClOrdID among the user's orders. */
	private Order find(String orderId, String origClOrdId, String user) {
		Order o = orderId == null ? null : orders.get(orderId);
		if (o == null && origClOrdId != null) {
			for (Order c : orders.values()) {
				if (c.user.equals(user) && origClOrdId.equals(c.clOrdId)) {
					o = c;
				}
			}
		}
		return o != null && o.user.equals(user) ? o : null;
	}

	void cancel(OrderCancelRequest m, String user) throws FieldNotFound {
		String clOrdId = m.getClOrdID().getValue();
		String orig = m.isSetOrigClOrdID() ? m.getOrigClOrdID().getValue() : null;
		Order o = find(m.isSetOrderID() ? m.getOrderID().getValue() : null, orig, user);
		if (o == null || !o.isLive()) {
			fix.send(user, cancelReject(o, clOrdId, orig, CxlRejResponseTo.ORDER_CANCEL_REQUEST));
			return;
		}
		cancel(o, clOrdId);
	}

	/** Takes the order off the book and reports it canceled under the cancel's ClOrdID. */
	private void cancel(Order o, String clOrdId) {
		if (!waiting.remove(o)) {
			book.remove(o);
		}
		o.status = OrdStatus.CANCELED;
		o.origClOrdId = o.clOrdId;
		o.clOrdId = clOrdId;
		fix.sendReport(o.user, report(o, ExecType.CANCELED, null));
		fix.marketData.changed(o.symbol);
	}

	private OrderCancelReject cancelReject(Order o, String clOrdId, String orig, char responseTo) {
		OrderCancelReject r = new OrderCancelReject(new OrderID(o == null ? "NONE" : o.orderId), new ClOrdID(clOrdId),
				new OrigClOrdID(orig != null ? orig : o != null ? o.clOrdId : "NONE"),
				new OrdStatus(o == null ? OrdStatus.REJECTED : o.status), new CxlRejResponseTo(responseTo));
		r.set(new CxlRejReason(o == null ? CxlRejReason.UNKNOWN_ORDER : CxlRejReason.TOO_LATE_TO_CANCEL));
		r.set(new Text(o == null ? "Unknown order" : "The order is no longer in the book"));
		if (o != null) {
			r.set(new quickfix.field.Account(o.account));
		}
		return r;
	}

	/** A replace ends the old order (Replaced) and books a new one, with a new OrderID, that keeps the fills. */
	void replace(OrderCancelReplaceRequest m, String user) throws FieldNotFound {
		String clOrdId = m.getClOrdID().getValue();
		String orig = m.isSetOrigClOrdID() ? m.getOrigClOrdID().getValue() : null;
		Order old = find(m.isSetOrderID() ? m.getOrderID().getValue() : null, orig, user);
		if (old == null || !old.isLive()) {
			fix.send(user, cancelReject(old, clOrdId, orig, CxlRejResponseTo.ORDER_CANCEL_REPLACE_REQUEST));
			return;
		}
		Order o = new Order(newOrderId(), clOrdId, user, old.account, old.symbol, old.exchange, old.side,
				m.isSetOrdType() ? m.getOrdType().getValue() : old.ordType,
				m.isSetTimeInForce() ? m.getTimeInForce().getValue() : old.timeInForce, m.isSetPrice() ? m.getPrice().getValue() : old.price,
				m.isSetOrderQty() ? m.getOrderQty().getValue() : old.quantity,
				m.isSetExpireDate() ? m.getExpireDate().getValue() : old.expireDate,
				m.isSetExecInst() ? m.getExecInst().getValue() : old.execInst);
		o.origClOrdId = old.clOrdId;
		o.cumQty = old.cumQty;
		o.cumValue = old.cumValue;
		String reason = o.ordType != OrdType.LIMIT ? "Only limit orders can be replaced" : check(o);
		if (reason == null && o.quantity.compareTo(old.cumQty) <= 0) {
			reason = "The new quantity is not above the quantity already filled";
		}
		if (reason != null) {
			OrderCancelReject r = cancelReject(old, clOrdId, orig, CxlRejResponseTo.ORDER_CANCEL_REPLACE_REQUEST);
			r.set(new CxlRejReason(CxlRejReason.OTHER));
			r.set(new Text(reason));
			fix.send(user, r);
			return;
		}
		book.remove(old);
		old.status = OrdStatus.REPLACED;
		o.status = o.cumQty.signum() > 0 ? OrdStatus.PARTIALLY_FILLED : OrdStatus.NEW;
		orders.put(o.orderId, o);
		fix.sendReport(user, report(o, ExecType.REPLACE, null));
		work(o);
	}

	/** Cancels the user's live orders that match the request, each with its own report, then reports the mass cancel. */
	void massCancel(OrderMassCancelRequest m, String user) throws FieldNotFound {
		char type = m.getMassCancelRequestType().getValue();
		String clOrdId = m.getClOrdID().getValue();
		OrderMassCancelReport report = new OrderMassCancelReport(new OrderID(clOrdId), new MassCancelRequestType(type),
				new MassCancelResponse(type));
		report.set(new ClOrdID(clOrdId));
		if (type != MassCancelRequestType.CANCEL_ALL_ORDERS && type != MassCancelRequestType.CANCEL_ORDERS_FOR_A_CFICODE) {
			report.set(new MassCancelResponse(MassCancelResponse.CANCEL_REQUEST_REJECTED));
			report.set(new MassCancelRejectReason(MassCancelRejectReason.MASS_CANCEL_NOT_SUPPORTED));
			report.set(new Text("Mass cancel type " + type + " is not accepted"));
			fix.send(user, report);
			return;
		}
		String account = null;
		if (m.isSetNoPartyIDs()) {
			OrderMassCancelRequest.NoPartyIDs party = new OrderMassCancelRequest.NoPartyIDs();
			m.getGroup(1, party);
			account = party.getPartyID().getValue();
		}
		CFICodeTranslator cfi = new CFICodeTranslator();
		int affected = 0;
		for (Order o : new ArrayList<>(orders.values())) {
			Instrument i = market.getInstrument(o.symbol);
			if (o.isLive() && o.user.equals(user) && (account == null || account.equals(o.account))
					&& (!m.isSetSide() || m.getSide().getValue() == o.side)
					&& (!m.isSetMarketSegmentID() || m.getMarketSegmentID().getValue().equals(i.segment))
					&& (type != MassCancelRequestType.CANCEL_ORDERS_FOR_A_CFICODE || !m.isSetCFICode()
							|| m.getCFICode().getValue().equals(cfi.getCFICodeByContractType(ContractType.valueOf(i.type))))) {
				cancel(o, clOrdId);
				affected++;
			}
		}
		report.set(new TotalAffectedOrders(affected));
		fix.send(user, report);
	}

	/** One ExecType I report per live order of the user (internal or external segments as asked), or one NONE report. */
	void massStatus(OrderMassStatusRequest m, String user) throws FieldNotFound {
		String reqId = m.getMassStatusReqID().getValue();
		boolean external = m.isSetSecurityGroup() && "external".equals(m.getSecurityGroup().getValue());
		List<Order> live = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.isLive() && o.user.equals(user) && market.getSegment(market.getInstrument(o.symbol).segment).external == external) {
				live.add(o);
			}
		}
		if (live.isEmpty()) {
			ExecutionReport er = new ExecutionReport(new OrderID("NONE"), new ExecID("E" + nextExecId++),
					new ExecType(ExecType.ORDER_STATUS), new OrdStatus(OrdStatus.REJECTED), new Side(Side.BUY),
					new LeavesQty(BigDecimal.ZERO), new CumQty(BigDecimal.ZERO));
			er.set(new ClOrdID("NONE"));
			er.set(new Symbol("[N/A]"));
			er.set(new AvgPx(BigDecimal.ZERO));
			er.set(new MassStatusReqID(reqId));
			er.set(new TotNumReports(0));
			er.set(new LastRptRequested(true));
			fix.sendReport(user, er);
			return;
		}
		for (int n = 0; n < live.size(); n++) {
			ExecutionReport er = report(live.get(n), ExecType.ORDER_STATUS, null);
			er.set(new MassStatusReqID(reqId));
			er.set(new TotNumReports(live.size()));
			er.set(new LastRptRequested(n == live.size() - 1));
			fix.sendReport(user, er);
		}
	}
}
