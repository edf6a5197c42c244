/*
 * Stand-in exchange for local runs (stands in for the exchange's post-trade services, not part of the
 * product). Trade queries (TradeCaptureReportRequest), positions (RequestForPositions, with updates on
 * each trade for subscriptions), allocations and give-ups (AllocationInstruction, Confirmation),
 * block trades between two users, and trade cancels agreed by the counterparty. Everything is computed
 * from the Market's trades, which these flows also change.
 */
package com.norvidor.exchange.fix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.norvidor.exchange.Market;
import com.norvidor.exchange.Market.Account;
import com.norvidor.exchange.Market.Instrument;
import com.norvidor.exchange.Market.Position;
import com.norvidor.exchange.Market.Trade;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.SessionID;
import quickfix.field.*;
import quickfix.fix50.AllocationInstruction;
import quickfix.fix50.AllocationInstructionAck;
import quickfix.fix50.Confirmation;
import quickfix.fix50.Confirmation_Ack;
import quickfix.fix50.PositionReport;
import quickfix.fix50.RequestForPositions;
import quickfix.fix50.TradeCaptureReport;
import quickfix.fix50.TradeCaptureReportAck;
import quickfix.fix50.TradeCaptureReportRequest;

final class TradeReports {

	static final int ALLOCATION = 1001, GIVE_UP = 1002;

	/** A positions subscription: the session, its PosReqID and what it asked for (null = all). */
	private static final class PositionSubscription {
		final SessionID session;
		final String reqId, account, symbol;

		PositionSubscription(SessionID session, String reqId, String account, String symbol) {
			this.session = session;
			this.reqId = reqId;
			this.account = account;
			this.symbol = symbol;
		}
	}

	/** A block trade or give-up waiting for the counterparty's answer. */
	private static final class Pending {
		final String user, counterparty, id, symbol, buyAccount, sellAccount;
		final BigDecimal quantity, price;
		/** Block trade: the submitter's TradeReportID; give-up: the trade and the AllocID. */
		final String clientId;
		final Trade trade;

		Pending(String user, String counterparty, String id, String clientId, String symbol, BigDecimal quantity, BigDecimal price,
				String buyAccount, String sellAccount, Trade trade) {
			this.user = user;
			this.counterparty = counterparty;
			this.id = id;
			this.clientId = clientId;
			this.symbol = symbol;
			this.quantity = quantity;
			this.price = price;
			this.buyAccount = buyAccount;
			this.sellAccount = sellAccount;
			this.trade = trade;
		}
	}

	private final FixAcceptor fix;
	private final Market market;
	/** TrdType of the trades that are not regular ones (block trades, allocations, give-ups, quoted trades). */
	private final Map<Long, Integer> types = new HashMap<>();
	private final List<PositionSubscription> subscriptions = new ArrayList<>();
	private final Map<String, Pending> blocks = new HashMap<>(), giveUps = new HashMap<>();
	/** Trade cancels waiting for the counterparty: trade id → requesting user. */
	private final Map<Long, String> cancels = new HashMap<>();
	private long nextId = 1;

	TradeReports(FixAcceptor fix, Market market) {
		this.fix = fix;
		this.market = market;
	}

	private static String today() {
		return FixAcceptor.day(new Date());
	}

	private Trade trade(String id) {
		String digits = id == null ? "" : id.replaceAll("[^0-9.]", "");
		digits = digits.contains(".") ? digits.substring(0, digits.indexOf('.')) : digits;
		for (Trade t : market.getTrades()) {
			if (String.valueOf(t.id).equals(digits)) {
				return t;
			}
		}
		return null;
	}

	int type(Trade t) {
		Integer type = types.get(t.id);
		return type == null ? TrdType.REGULAR_TRADE : type;
	}

	/** Records a trade of a given TrdType (block, allocation, give-up, quoted) in the Market. */
	Trade addTrade(int type, String symbol, BigDecimal price, BigDecimal qty, String buyAccount, String sellAccount, String buyOrderId,
			String sellOrderId) {
		Trade t = market.addTrade(symbol, price, qty, buyAccount, market.getAccount(buyAccount).user, buyOrderId, sellAccount,
				market.getAccount(sellAccount).user, sellOrderId);
		types.put(t.id, type);
		traded(Collections.singletonList(t));
		fix.marketData.changed(symbol);
		return t;
	}

	/** A TradeCaptureReport of a trade: the core fields and one side group per side (accounts not the user's hidden). */
	private TradeCaptureReport report(Trade t, String user) {
		TradeCaptureReport r = new TradeCaptureReport(new LastQty(t.quantity), new LastPx(t.price),
				new TradeDate(FixAcceptor.day(t.time)));
		r.set(new ExecID("T" + t.id));
		r.set(new TradeReportID("T" + t.id));
		r.set(new TrdMatchID(String.valueOf(t.id)));
		r.set(new Symbol(t.symbol));
		r.set(new SecurityExchange(market.getExchangeId()));
		r.set(new TransactTime(t.time));
		r.set(new TrdType(type(t)));
		r.set(new TradeReportTransType(TradeReportTransType.NEW));
		r.set(new TradeReportType(TradeReportType.SUBMIT));
		r.set(new TrdRptStatus(TrdRptStatus.ACCEPTED));
		r.addGroup(side(Side.BUY, t.buyUser.equals(user) ? t.buyAccount : "-", t.buyOrderId, t.buyUser, t.sellUser, user));
		r.addGroup(side(Side.SELL, t.sellUser.equals(user) ? t.sellAccount : "-", t.sellOrderId, t.sellUser, t.buyUser, user));
		return r;
	}

	private static TradeCaptureReport.NoSides side(char side, String account, String orderId, String sideUser, String contraUser,
			String user) {
		TradeCaptureReport.NoSides s = new TradeCaptureReport.NoSides();
		s.set(new Side(side));
		s.set(new quickfix.field.Account(account));
		s.set(new OrderID(orderId));
		TradeCaptureReport.NoSides.NoPartyIDs p = new TradeCaptureReport.NoSides.NoPartyIDs();
		boolean own = sideUser.equals(user);
		p.set(new PartyID(own ? sideUser : contraUser.equals(user) ? sideUser : "-"));
		p.set(new PartyIDSource(PartyIDSource.PROPRIETARY_CUSTOM_CODE));
		p.set(new PartyRole(own ? PartyRole.ORDER_ORIGINATION_TRADER : PartyRole.CONTRA_TRADER));
		s.addGroup(p);
		return s;
	}

	/** Trades by account/user (TA, TU, OP...), by symbol (QU, GR) or to allocate (AL, GU), one report per trade. */
	void query(TradeCaptureReportRequest m, SessionID id) throws FieldNotFound {
		String user = FixAcceptor.userOf(id);
		String reqId = m.getTradeRequestID().getValue();
		String symbol = m.isSetSymbol() ? m.getSymbol().getValue() : null;
		boolean bySymbol = reqId.startsWith("QU") || reqId.startsWith("GR");
		boolean toAllocate = reqId.startsWith("AL") || reqId.startsWith("GU");
		String account = null, party = null;
		TradeCaptureReportRequest.NoPartyIDs p = new TradeCaptureReportRequest.NoPartyIDs();
		for (int n = 1; m.isSetNoPartyIDs() && n <= m.getNoPartyIDs().getValue(); n++) {
			m.getGroup(n, p);
			if (p.getPartyRole().getValue() == PartyRole.CUSTOMER_ACCOUNT) {
				account = p.getPartyID().getValue();
			} else {
				party = p.getPartyID().getValue();
			}
		}
		List<Trade> found = new ArrayList<>();
		for (Trade t : market.getTrades()) {
			boolean mine = t.buyUser.equals(user) || t.sellUser.equals(user);
			boolean ok = bySymbol ? t.symbol.equals(symbol)
					: mine && (symbol == null || t.symbol.equals(symbol))
							&& (account == null || account.equals(t.buyAccount) && t.buyUser.equals(user)
									|| account.equals(t.sellAccount) && t.sellUser.equals(user))
							&& (party == null || party.equals(t.buyUser) || party.equals(t.sellUser));
			if (toAllocate) {
				ok = mine && type(t) == TrdType.REGULAR_TRADE;
			} else if (!bySymbol && m.isSetTrdType()) {
				ok &= type(t) == m.getTrdType().getValue();
			}
			if (ok) {
				found.add(t);
			}
		}
		for (int n = 0; n < found.size(); n++) {
			TradeCaptureReport r = report(found.get(n), user);
			r.set(new TradeRequestID(reqId));
			r.set(new TotNumTradeReports(found.size()));
			r.set(new LastRptRequested(n == found.size() - 1));
			r.set(new SecondaryTradeReportID("T" + found.get(n).id));
			fix.send(id, r);
		}
		if (found.isEmpty()) {
			TradeCaptureReport r = new TradeCaptureReport(new LastQty(BigDecimal.ZERO), new LastPx(BigDecimal.ZERO), new TradeDate(today()));
			r.set(new TradeRequestID(reqId));
			r.set(new TotNumTradeReports(0));
			r.set(new LastRptRequested(true));
			r.set(new Symbol(symbol != null ? symbol : "[N/A]"));
			TradeCaptureReport.NoSides s = new TradeCaptureReport.NoSides();
			s.set(new Side(Side.BUY));
			r.addGroup(s);
			fix.send(id, r);
		}
	}

	/** Position reports of the asked accounts (the user's) and symbol, computed from the trades; '1' subscribes. */
	void positions(RequestForPositions m, SessionID id) throws FieldNotFound {
		String reqId = m.getPosReqID().getValue();
		String account = m.isSetAccount() ? m.getAccount().getValue() : null;
		String symbol = m.isSetSymbol() && !"*".equals(m.getSymbol().getValue()) ? m.getSymbol().getValue() : null;
		char type = m.isSetSubscriptionRequestType() ? m.getSubscriptionRequestType().getValue() : SubscriptionRequestType.SNAPSHOT;
		subscriptions.removeIf(s -> s.session.equals(id) && s.reqId.equals(reqId));
		if (type == SubscriptionRequestType.DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST) {
			return;
		}
		if (type == SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES) {
			subscriptions.add(new PositionSubscription(id, reqId, account, symbol));
		}
		sendPositions(id, reqId, account, symbol, true);
	}

	private void sendPositions(SessionID id, String reqId, String account, String symbol, boolean answerEmpty) {
		String user = FixAcceptor.userOf(id);
		List<Position> found = new ArrayList<>();
		for (Account a : market.getAccounts(user)) {
			if (account == null || account.equals(a.id)) {
				for (Position p : market.getPositions(a.id)) {
					if (symbol == null || symbol.equals(p.instrument.symbol)) {
						found.add(p);
					}
				}
			}
		}
		for (Position p : found) {
			PositionReport r = positionReport(reqId, found.size());
			r.set(new PosReqResult(PosReqResult.VALID_REQUEST));
			r.set(new quickfix.field.Account(p.account));
			r.set(new AccountType(AccountType.ACCOUNT_IS_CARRIED_ON_CUSTOMER_SIDE_OF_BOOKS));
			r.set(new Symbol(p.instrument.symbol));
			r.set(new SecurityExchange(market.getSegment(p.instrument.segment).marketId));
			BigDecimal longQty = p.initialQty.max(BigDecimal.ZERO).add(p.boughtQty);
			BigDecimal shortQty = p.initialQty.min(BigDecimal.ZERO).negate().add(p.soldQty);
			BigDecimal longValue = p.initialQty.max(BigDecimal.ZERO).multiply(p.initialPrice).add(p.boughtValue);
			BigDecimal shortValue = p.initialQty.min(BigDecimal.ZERO).negate().multiply(p.initialPrice).add(p.soldValue);
			BigDecimal buyPx = Market.avg(longValue, longQty), sellPx = Market.avg(shortValue, shortQty);
			r.set(new BuySettlPrice(buyPx));
			r.set(new SellSettlPrice(sellPx));
			BigDecimal current = p.getCurrentQty();
			r.set(new SettlPrice(current.signum() > 0 ? buyPx : current.signum() < 0 ? sellPx : BigDecimal.ZERO));
			PositionReport.NoPositions pos = new PositionReport.NoPositions();
			pos.set(new PosType(PosType.TOTAL_TRANSACTION_QTY));
			// the field of the side that holds the position (LongQty 0 when flat): the program takes the one it reads last
			if (current.signum() < 0) {
				pos.set(new ShortQty(current.negate()));
			} else {
				pos.set(new LongQty(current));
			}
			r.addGroup(pos);
			// realized: the closed quantity times the difference of the sell and buy averages, times the contract size
			BigDecimal closed = longQty.min(shortQty);
			PositionReport.NoPosAmt amt = new PositionReport.NoPosAmt();
			amt.set(new PosAmtType(PosAmtType.TRADE_VARIATION_AMOUNT));
			amt.set(new PosAmt(closed.multiply(sellPx.subtract(buyPx)).multiply(p.instrument.contractSize)));
			r.addGroup(amt);
			fix.send(id, r);
		}
		if (found.isEmpty() && answerEmpty) {
			PositionReport r = positionReport(reqId, 0);
			r.set(new PosReqResult(PosReqResult.NO_POSITIONS_FOUND_THAT_MATCH_CRITERIA));
			if (account != null) {
				r.set(new quickfix.field.Account(account));
			}
			fix.send(id, r);
		}
	}

	private PositionReport positionReport(String reqId, int total) {
		PositionReport r = new PositionReport(new PosMaintRptID("P" + nextId++), new ClearingBusinessDate(today()));
		r.set(new PosReqID(reqId));
		r.set(new TotalNumPosReports(total));
		return r;
	}

	/** New trades update the position subscriptions that cover them. */
	void traded(List<Trade> trades) {
		for (PositionSubscription s : subscriptions) {
			for (Trade t : trades) {
				for (String account : new String[] { t.buyAccount, t.sellAccount }) {
					if ((s.account == null || s.account.equals(account)) && (s.symbol == null || s.symbol.equals(t.symbol))
							&& market.getAccount(account).user.equals(FixAcceptor.userOf(s.session))) {
						sendPositions(s.session, s.reqId, account, t.symbol, false);
					}
				}
			}
		}
	}

	void dropSession(SessionID id) {
		subscriptions.removeIf(s -> s.session.equals(id));
	}

	/**
	 * Allocation (1001): the user's trade is moved to the user's other accounts at once. Give-up (1002): the
	 * accounts' owner is asked first (Confirmation RECEIVED); the move happens when it affirms.
	 */
	void allocation(AllocationInstruction m, SessionID id) throws FieldNotFound {
		String user = FixAcceptor.userOf(id);
		AllocationInstruction.NoOrders o = new AllocationInstruction.NoOrders();
		m.getGroup(1, o);
		Trade t = trade(o.getOrderID().getValue());
		char side = m.getSide().getValue();
		String from = t == null ? null : side == Side.BUY ? t.buyAccount : t.sellAccount;
		int type = m.isSetTrdType() ? m.getTrdType().getValue() : ALLOCATION;
		AllocationInstructionAck ack = new AllocationInstructionAck(m.getAllocID(), new AllocStatus(AllocStatus.ACCEPTED));
		ack.set(new TransactTime(new Date()));
		List<Object[]> allocs = new ArrayList<>();
		BigDecimal total = BigDecimal.ZERO;
		AllocationInstruction.NoAllocs a = new AllocationInstruction.NoAllocs();
		for (int n = 1; m.isSetNoAllocs() && n <= m.getNoAllocs().getValue(); n++) {
			m.getGroup(n, a);
			Account to = market.getAccount(a.getAllocAccount().getValue());
			allocs.add(new Object[] { to, a.getAllocQty().getValue() });
			total = total.add(a.getAllocQty().getValue());
			if (to == null || type == ALLOCATION && !to.user.equals(user) || type == GIVE_UP && to.user.equals(user)) {
				reject(ack, AllocRejCode.UNKNOWN_ACCOUNT, "Account " + a.getAllocAccount().getValue() + " can't take this "
						+ (type == ALLOCATION ? "allocation" : "give-up"));
			}
		}
		if (t == null || type(t) != TrdType.REGULAR_TRADE || !market.getAccount(from).user.equals(user)) {
			reject(ack, AllocRejCode.UNKNOWN_ORDERID, "No trade " + o.getOrderID().getValue() + " of " + user + " to allocate");
		} else if (allocs.isEmpty() || total.compareTo(t.quantity) > 0) {
			reject(ack, AllocRejCode.INCORRECT_ALLOCATED_QUANTITY, "The allocated quantity is not within the trade's " + t.quantity);
		}
		fix.send(id, ack);
		if (ack.getAllocStatus().getValue() != AllocStatus.ACCEPTED) {
			return;
		}
		for (Object[] alloc : allocs) {
			Account to = (Account) alloc[0];
			BigDecimal qty = (BigDecimal) alloc[1];
			String buy = side == Side.BUY ? to.id : from, sell = side == Side.BUY ? from : to.id;
			if (type == ALLOCATION) {
				Trade moved = addTrade(ALLOCATION, t.symbol, t.price, qty, buy, sell, "A" + t.id, "A" + t.id);
				fix.send(id, confirmation(ConfirmStatus.CONFIRMED, "C" + moved.id, t, side, to.id, qty, ALLOCATION, o, user, user));
			} else {
				String confirmId = "G" + nextId++;
				giveUps.put(confirmId, new Pending(user, to.user, confirmId, m.getAllocID().getValue(), t.symbol, qty, t.price, buy, sell, t));
				Confirmation c = confirmation(ConfirmStatus.RECEIVED, confirmId, t, side, to.id, qty, GIVE_UP, o, user, to.user);
				c.set(new ReportedPx(t.price));
				c.set(new Text(from));
				fix.send(to.user, c);
			}
		}
	}

	private static void reject(AllocationInstructionAck ack, int code, String text) {
		ack.set(new AllocStatus(AllocStatus.BLOCK_LEVEL_REJECT));
		ack.set(new AllocRejCode(code));
		ack.set(new Text(text));
	}

	private Confirmation confirmation(int status, String confirmId, Trade t, char side, String account, BigDecimal qty, int type,
			AllocationInstruction.NoOrders order, String submitter, String confirmer) throws FieldNotFound {
		BigDecimal gross = qty.multiply(t.price).multiply(market.getInstrument(t.symbol).contractSize);
		Confirmation c = new Confirmation(new ConfirmID(confirmId), new ConfirmTransType(ConfirmTransType.NEW),
				new ConfirmType(ConfirmType.CONFIRMATION), new ConfirmStatus(status), new TransactTime(new Date()), new TradeDate(today()),
				new AllocQty(qty), new Side(side), new AllocAccount(account), new AvgPx(t.price), new GrossTradeAmt(gross), new NetMoney(gross));
		c.set(new Symbol(t.symbol));
		c.set(new TrdType(type));
		c.set(new SecondaryAllocID("T" + t.id));
		Confirmation.NoCapacities cap = new Confirmation.NoCapacities();
		cap.set(new OrderCapacity(OrderCapacity.AGENCY));
		cap.set(new OrderCapacityQty(qty));
		c.addGroup(cap);
		Confirmation.NoOrders o = new Confirmation.NoOrders();
		o.set(new ClOrdID(order.isSetClOrdID() ? order.getClOrdID().getValue() : "T" + t.id));
		o.set(new OrderID(String.valueOf(t.id)));
		c.addGroup(o);
		for (int[] role : new int[][] { { 11, 0 }, { 36, 1 } }) {
			Confirmation.NoPartyIDs p = new Confirmation.NoPartyIDs();
			p.set(new PartyID(role[1] == 0 ? submitter : confirmer));
			p.set(new PartyIDSource(PartyIDSource.PROPRIETARY_CUSTOM_CODE));
			p.set(new PartyRole(role[0]));
			c.addGroup(p);
		}
		return c;
	}

	/** The give-up's receiver affirms (the trade moves; both get CONFIRMED) or rejects (REQUEST_REJECTED). */
	void giveUpAnswer(Confirmation_Ack m, SessionID id) throws FieldNotFound {
		Pending g = giveUps.get(m.getConfirmID().getValue());
		if (g == null || !g.counterparty.equals(FixAcceptor.userOf(id))) {
			return;
		}
		giveUps.remove(g.id);
		boolean affirmed = m.getAffirmStatus().getValue() == AffirmStatus.AFFIRMED;
		char side = market.getAccount(g.buyAccount).user.equals(g.counterparty) ? Side.BUY : Side.SELL;
		String account = side == Side.BUY ? g.buyAccount : g.sellAccount;
		if (affirmed) {
			addTrade(GIVE_UP, g.symbol, g.price, g.quantity, g.buyAccount, g.sellAccount, "G" + g.trade.id, "G" + g.trade.id);
		}
		AllocationInstruction.NoOrders o = new AllocationInstruction.NoOrders();
		o.set(new OrderID(String.valueOf(g.trade.id)));
		for (String user : new String[] { g.user, g.counterparty }) {
			fix.send(user, confirmation(affirmed ? ConfirmStatus.CONFIRMED : ConfirmStatus.REQUEST_REJECTED, g.id, g.trade, side, account,
					g.quantity, GIVE_UP, o, g.user, g.counterparty));
		}
	}

	/** Incoming TradeCaptureReports: a block trade (TrdType 1, new) or a trade cancel (TradeReportTransType 1). */
	void report(TradeCaptureReport m, SessionID id) throws FieldNotFound {
		String user = FixAcceptor.userOf(id);
		if (m.isSetTradeReportTransType() && m.getTradeReportTransType().getValue() == TradeReportTransType.CANCEL) {
			tradeCancel(m, user);
		} else if (m.isSetTrdType() && m.getTrdType().getValue() == TrdType.BLOCK_TRADE) {
			blockTrade(m, user);
		}
	}

	/** A block trade: the submitter gets an ack (received), the other side's owner an ALERT to accept or decline. */
	private void blockTrade(TradeCaptureReport m, String user) throws FieldNotFound {
		String clientId = m.getTradeReportID().getValue();
		String buy = null, sell = null;
		TradeCaptureReport.NoSides s = new TradeCaptureReport.NoSides();
		for (int n = 1; n <= m.getNoSides().getValue(); n++) {
			m.getGroup(n, s);
			if (s.getSide().getValue() == Side.BUY) {
				buy = s.getAccount().getValue();
			} else {
				sell = s.getAccount().getValue();
			}
		}
		Account b = market.getAccount(buy), se = market.getAccount(sell);
		Instrument i = market.getInstrument(m.getSymbol().getValue());
		String match = "B" + nextId++;
		TradeCaptureReportAck ack = new TradeCaptureReportAck();
		ack.set(new TradeReportID(clientId));
		ack.set(new TrdMatchID(match));
		ack.set(new TransactTime(new Date()));
		ack.set(new TrdType(TrdType.BLOCK_TRADE));
		String reason = i == null ? "Unknown instrument" : b == null || se == null ? "Unknown account"
				: !b.user.equals(user) && !se.user.equals(user) ? "Neither account is " + user + "'s"
						: m.getLastQty().getValue().signum() <= 0 || m.getLastPx().getValue().signum() <= 0 ? "Invalid quantity or price" : null;
		if (reason != null) {
			ack.set(new ExecType(ExecType.REJECTED));
			ack.set(new Text(reason));
			fix.send(user, ack);
			return;
		}
		String counterparty = b.user.equals(user) ? se.user : b.user;
		Pending p = new Pending(user, counterparty, match, clientId, i.symbol, m.getLastQty().getValue(), m.getLastPx().getValue(), buy,
				sell, null);
		blocks.put(match, p);
		ack.set(new ExecType(ExecType.NEW));
		ack.set(new Text("Sent to " + counterparty + " for confirmation"));
		fix.send(user, ack);
		TradeCaptureReport alert = block(p, TradeReportType.ALERT, ExecType.NEW, counterparty);
		TradeCaptureReport.NoRootPartyIDs root = new TradeCaptureReport.NoRootPartyIDs();
		root.set(new RootPartyID(user));
		root.set(new RootPartyRole(PartyRole.ORDER_ORIGINATION_TRADER));
		alert.addGroup(root);
		fix.send(counterparty, alert);
	}

	private TradeCaptureReport block(Pending p, int reportType, char execType, String to) {
		TradeCaptureReport r = new TradeCaptureReport(new LastQty(p.quantity), new LastPx(p.price), new TradeDate(today()));
		r.set(new TrdType(TrdType.BLOCK_TRADE));
		r.set(new TradeReportType(reportType));
		r.set(new TradeReportTransType(TradeReportTransType.NEW));
		r.set(new ExecType(execType));
		r.set(new TrdMatchID(p.id));
		r.set(new TradeReportID(p.id));
		r.set(new TradeReportRefID(p.clientId));
		r.set(new Symbol(p.symbol));
		r.set(new SecurityExchange(market.getSegment(market.getInstrument(p.symbol).segment).marketId));
		r.set(new TransactTime(new Date()));
		for (char side : new char[] { Side.BUY, Side.SELL }) {
			String account = side == Side.BUY ? p.buyAccount : p.sellAccount;
			if (market.getAccount(account).user.equals(to)) {
				TradeCaptureReport.NoSides s = new TradeCaptureReport.NoSides();
				s.set(new Side(side));
				s.set(new OrderID(p.id));
				s.set(new quickfix.field.Account(account));
				r.addGroup(s);
			}
		}
		return r;
	}

	/** The counterparty's answer to a block trade: accepted, the trade is recorded and both sides see it confirmed; else canceled. */
	void blockTradeAnswer(TradeCaptureReportAck m, SessionID id) throws FieldNotFound {
		Pending p = m.isSetTrdMatchID() ? blocks.get(m.getTrdMatchID().getValue()) : null;
		if (p == null || !p.counterparty.equals(FixAcceptor.userOf(id))) {
			return;
		}
		blocks.remove(p.id);
		boolean accepted = m.isSetTradeReportType() && m.getTradeReportType().getValue() == TradeReportType.ACCEPT;
		if (accepted) {
			addTrade(TrdType.BLOCK_TRADE, p.symbol, p.price, p.quantity, p.buyAccount, p.sellAccount, p.id, p.id);
		}
		for (String user : new String[] { p.user, p.counterparty }) {
			fix.send(user, block(p, accepted ? TradeReportType.ACCEPT : TradeReportType.DECLINE,
					accepted ? ExecType.TRADE : ExecType.CANCELED, user));
		}
	}

	/**
	 * A trade cancel: the request goes to the other side's owner as an ALERT (unless both sides are the
	 * requester's or it is forced, then it is done at once); the answer, or the time-out, goes to both.
	 */
	private void tradeCancel(TradeCaptureReport m, String user) throws FieldNotFound {
		Trade t = trade(m.isSetExecID() ? m.getExecID().getValue() : null);
		int reportType = m.isSetTradeReportType() ? m.getTradeReportType().getValue() : TradeReportType.SUBMIT;
		String comment = m.isSetRejectText() ? m.getRejectText().getValue() : "";
		String requester = t == null ? null : cancels.get(t.id);
		if (requester != null && !requester.equals(user)) {
			cancels.remove(t.id);
			cancelAnswered(t, requester, reportType, comment, null);
			return;
		}
		if (t == null || !t.buyUser.equals(user) && !t.sellUser.equals(user) || requester != null) {
			TradeCaptureReportAck ack = new TradeCaptureReportAck();
			ack.set(new TradeReportTransType(TradeReportTransType.CANCEL));
			ack.set(new TradeReportType(TradeReportType.DECLINE));
			ack.set(new Text(t == null ? "Unknown trade" : requester != null ? "A cancel of this trade is already pending"
					: "The trade is not " + user + "'s"));
			fix.send(user, ack);
			return;
		}
		String counterparty = t.buyUser.equals(user) ? t.sellUser : t.buyUser;
		if (reportType == TradeReportType.ACCEPT || counterparty.equals(user)) {
			cancelAnswered(t, user, TradeReportType.ACCEPT, comment, null);
			return;
		}
		cancels.put(t.id, user);
		TradeCaptureReport alert = cancelReport(t, TradeReportType.ALERT, comment, counterparty);
		alert.getHeader().setField(new OnBehalfOfCompID(user));
		fix.send(counterparty, alert);
		fix.later(1000L * market.getIntSetting("tradeCancelTimeoutResponse"), () -> {
			if (user.equals(cancels.get(t.id))) {
				cancels.remove(t.id);
				cancelAnswered(t, user, TradeReportType.DECLINE, comment, "Timeout");
			}
		});
	}

	/** Accepted: the trade leaves the Market. Both sides get the answer (with TransferReason "Timeout" if it timed out). */
	private void cancelAnswered(Trade t, String requester, int reportType, String comment, String transferReason) {
		if (reportType == TradeReportType.ACCEPT && market.removeTrade(t.id)) {
			types.remove(t.id);
			fix.marketData.changed(t.symbol);
			traded(Collections.singletonList(t));
		}
		for (String user : new String[] { t.buyUser, t.sellUser }) {
			if (user.equals(t.sellUser) && t.sellUser.equals(t.buyUser)) {
				break;
			}
			TradeCaptureReport r = cancelReport(t, reportType, comment, user);
			if (transferReason != null) {
				r.set(new TransferReason(transferReason));
			}
			r.getHeader().setField(new OnBehalfOfCompID(requester));
			fix.send(user, r);
		}
	}

	/** A cancel report for a user: group 1 the buy side, group 2 the sell side or "*" when the user's side is the buy one. */
	private TradeCaptureReport cancelReport(Trade t, int reportType, String comment, String user) {
		TradeCaptureReport r = new TradeCaptureReport(new LastQty(t.quantity), new LastPx(t.price),
				new TradeDate(FixAcceptor.day(t.time)));
		r.set(new TradeReportTransType(TradeReportTransType.CANCEL));
		r.set(new TradeReportType(reportType));
		r.set(new ExecID(String.valueOf(t.id)));
		r.set(new Symbol(t.symbol));
		r.set(new TrdType(type(t)));
		r.set(new RejectText(comment));
		r.set(new TransactTime(new Date()));
		Group buy = new TradeCaptureReport.NoSides();
		buy.setChar(Side.FIELD, Side.BUY);
		buy.setString(quickfix.field.Account.FIELD, t.buyAccount);
		buy.setString(OrderID.FIELD, t.buyOrderId);
		r.addGroup(buy);
		Group sell = new TradeCaptureReport.NoSides();
		sell.setChar(Side.FIELD, Side.SELL);
		sell.setString(quickfix.field.Account.FIELD, t.buyUser.equals(user) ? "*" : t.sellAccount);
		sell.setString(OrderID.FIELD, t.sellOrderId);
		r.addGroup(sell);
		return r;
	}
}
