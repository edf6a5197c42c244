/*
 * Stand-in exchange for local runs (stands in for the exchange's reference-data services, not part of the
 * product). AccountList (and AccountListIncremental for accounts opened later), one SecurityList per
 * permitted segment with its trading rules, SecurityStatus, and the TradingSessionStatus and News the
 * exchange sends once a segment's list is out. All of it from the Market's users, accounts, segments
 * and instruments.
 */
package com.norvidor.exchange.fix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.norvidor.exchange.Market;
import com.norvidor.exchange.Market.Account;
import com.norvidor.exchange.Market.Instrument;
import com.norvidor.exchange.Market.Segment;
import com.norvidor.exchange.Market.User;

import ar.com.primary.model.enums.ContractType;
import ar.com.primary.utils.CFICodeTranslator;
import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.SessionID;
import quickfix.field.*;
import quickfix.fix50.AccountList;
import quickfix.fix50.AccountListIncremental;
import quickfix.fix50.AccountListRequest;
import quickfix.fix50.News;
import quickfix.fix50.SecurityList;
import quickfix.fix50.SecurityList.NoRelatedSym;
import quickfix.fix50.SecurityListRequest;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.SecurityStatusRequest;
import quickfix.fix50.TradingSessionStatus;

final class ReferenceData {

	/** The one trading session of the stand-in. */
	static final String SESSION = "1";

	private final FixAcceptor fix;
	private final Market market;

	ReferenceData(FixAcceptor fix, Market market) {
		this.fix = fix;
		this.market = market;
	}

	/** The user's accounts in one AccountList. */
	void accounts(AccountListRequest m, SessionID id) throws FieldNotFound {
		AccountList list = new AccountList();
		list.set(m.getAccountRequestID());
		list.set(new AccountRequestResult(0));
		User user = market.getUser(FixAcceptor.userOf(id));
		for (Account a : market.getAccounts(user.name)) {
			list.addGroup(account(new AccountList.NoRelatedAcc(), a, user));
		}
		list.set(new LastFragment(true));
		fix.send(id, list);
	}

	/** An account opened while the exchange runs goes to its user as an AccountListIncremental. */
	synchronized void accountCreated(Account a) {
		AccountListIncremental inc = new AccountListIncremental();
		inc.addGroup(account(new AccountListIncremental.NoRelatedAcc(), a, market.getUser(a.user)));
		fix.send(a.user, inc);
	}

	private Group account(Group g, Account a, User user) {
		g.setField(new quickfix.field.Account(a.id));
		g.setField(new AccountType(AccountType.ACCOUNT_IS_CARRIED_ON_CUSTOMER_SIDE_OF_BOOKS));
		g.setField(new AccountName(a.name));
		g.setField(new AccountRiskCheck(true));
		g.setField(new PersonID(BigDecimal.valueOf(a.cuit)));
		g.setField(new DealingCapacity(a.own ? DealingCapacity.PRINCIPAL : DealingCapacity.AGENT));
		String alias = a.getAlias();
		for (Segment s : market.getSegments()) {
			if (alias != null && user.isPermitted(s.id)) {
				AccountList.NoRelatedAcc.NoMarketAlias ma = new AccountList.NoRelatedAcc.NoMarketAlias();
				ma.set(new MarketSegmentID(s.id));
				ma.set(new MarketAliasName(alias));
				g.addGroup(ma);
			}
		}
		return g;
	}

	/** "*": one SecurityList per permitted segment, each followed by the segment's status; a symbol: its one entry. */
	void securityList(SecurityListRequest m, SessionID id) throws FieldNotFound {
		User user = market.getUser(FixAcceptor.userOf(id));
		String reqId = m.getSecurityReqID().getValue();
		if (m.getSecurityListRequestType().getValue() == SecurityListRequestType.SYMBOL) {
			Instrument i = market.getInstrument(m.isSetSymbol() ? m.getSymbol().getValue() : null);
			boolean known = i != null && user.isPermitted(i.segment);
			SecurityList list = list(reqId, known ? market.getSegment(i.segment) : null,
					known ? Collections.singletonList(i) : Collections.<Instrument> emptyList());
			if (!known) {
				list.set(new SecurityRequestResult(SecurityRequestResult.NO_INSTRUMENTS_FOUND_THAT_MATCH_SELECTION_CRITERIA));
				NoRelatedSym sym = new NoRelatedSym();
				sym.set(new Symbol(m.isSetSymbol() ? m.getSymbol().getValue() : "[N/A]"));
				list.addGroup(sym);
			}
			fix.send(id, list);
			return;
		}
		List<String> open = new ArrayList<>();
		for (Segment s : market.getSegments()) {
			if (user.isPermitted(s.id)) {
				fix.send(id, list(reqId, s, market.getInstruments(s.id)));
				fix.send(id, status(s));
				open.add(s.id);
			}
		}
		News news = new News(new Headline("Markets open: " + String.join(", ", open)));
		News.NoLinesOfText line = new News.NoLinesOfText();
		line.set(new Text("Trading is open for " + user.name + " in the segments " + String.join(", ", open) + "."));
		news.addGroup(line);
		news.set(new OrigTime(new Date()));
		news.set(new MarketSegmentID(String.join(",", open)));
		fix.send(id, news);
	}

	private SecurityList list(String reqId, Segment s, List<Instrument> instruments) {
		SecurityList list = new SecurityList();
		list.set(new SecurityReqID(reqId));
		list.set(new SecurityRequestResult(SecurityRequestResult.VALID_REQUEST));
		if (s != null) {
			list.set(new MarketID(s.marketId));
			list.set(new MarketSegmentID(s.id));
		}
		CFICodeTranslator cfi = new CFICodeTranslator();
		for (Instrument i : instruments) {
			NoRelatedSym sym = new NoRelatedSym();
			sym.set(new Symbol(i.symbol));
			sym.set(new SecurityDesc(i.description));
			sym.set(new SecurityExchange(s.marketId));
			sym.set(new CFICode(cfi.getCFICodeByContractType(ContractType.valueOf(i.type))));
			sym.set(new Currency(i.currency));
			sym.set(new ContractMultiplier(i.contractSize.doubleValue()));
			sym.set(new Factor(1)); // price conversion factor (the client reads 0 when absent)
			sym.set(new MinPriceIncrement(i.priceTick.doubleValue()));
			sym.set(new InstrumentPricePrecision(Math.max(0, i.priceTick.stripTrailingZeros().scale())));
			sym.set(new InstrumentSizePrecision(0));
			sym.set(new RoundLot(BigDecimal.ONE));
			sym.set(new TickSize(BigDecimal.ONE)); // the size step (RFQ size checks)
			sym.set(new LowLimitPrice(i.priceTick)); // a wide price band (RFQ price checks)
			sym.set(new HighLimitPrice(i.settlementPrice.multiply(BigDecimal.TEN)));
			sym.set(new MinTradeVol(BigDecimal.ONE));
			sym.set(new quickfix.field.SecurityStatus("1"));
			if (i.maturity != null) {
				sym.set(new MaturityDate(FixAcceptor.day(i.maturity)));
				sym.set(new MaturityMonthYear(FixAcceptor.day(i.maturity).substring(0, 6)));
			}
			NoRelatedSym.NoTickRules tick = new NoRelatedSym.NoTickRules();
			tick.set(new StartTickPriceRange(BigDecimal.ZERO));
			tick.set(new TickIncrement(i.priceTick));
			sym.addGroup(tick);
			NoRelatedSym.NoLotTypeRules lot = new NoRelatedSym.NoLotTypeRules();
			lot.set(new LotType(LotType.ROUND_LOT));
			lot.set(new MinLotSize(BigDecimal.ONE));
			sym.addGroup(lot);
			lot = new NoRelatedSym.NoLotTypeRules(); // block trades allowed
			lot.set(new LotType(LotType.BLOCK_LOT));
			lot.set(new MinLotSize(BigDecimal.ONE));
			sym.addGroup(lot);
			NoRelatedSym.NoTradingSessionRules rules = new NoRelatedSym.NoTradingSessionRules();
			rules.set(new TradingSessionID(SESSION));
			for (char t : new char[] { OrdType.LIMIT, OrdType.MARKET, OrdType.MARKET_WITH_LEFTOVER_AS_LIMIT, OrdType.STOP,
					OrdType.STOP_LIMIT, OrdType.PREVIOUSLY_QUOTED }) { // D: RFQ allowed
				NoRelatedSym.NoTradingSessionRules.NoOrdTypeRules r = new NoRelatedSym.NoTradingSessionRules.NoOrdTypeRules();
				r.set(new OrdType(t));
				rules.addGroup(r);
			}
			for (char t : new char[] { TimeInForce.DAY, TimeInForce.GOOD_TILL_CANCEL, TimeInForce.IMMEDIATE_OR_CANCEL,
					TimeInForce.FILL_OR_KILL, TimeInForce.GOOD_TILL_DATE }) {
				NoRelatedSym.NoTradingSessionRules.NoTimeInForceRules r = new NoRelatedSym.NoTradingSessionRules.NoTimeInForceRules();
				r.set(new TimeInForce(t));
				rules.addGroup(r);
			}
			sym.addGroup(rules);
			if (!i.underlying.isEmpty() && !i.underlying.equals(i.symbol)) {
				NoRelatedSym.NoUnderlyings u = new NoRelatedSym.NoUnderlyings();
				u.set(new UnderlyingSymbol(i.underlying));
				sym.addGroup(u);
			}
			list.addGroup(sym);
		}
		list.set(new LastFragment(true));
		return list;
	}

	/** The segment's status: open (the stand-in has no closing hours). */
	private TradingSessionStatus status(Segment s) {
		TradingSessionStatus h = new TradingSessionStatus(new TradingSessionID(SESSION), new TradSesStatus(TradSesStatus.OPEN));
		h.set(new MarketID(s.marketId));
		h.set(new MarketSegmentID(s.id));
		h.set(new TradSesReqID(s.id));
		h.set(new UnsolicitedIndicator(true));
		return h;
	}

	/** Every instrument the user may trade is ready to trade. */
	void securityStatus(SecurityStatusRequest m, SessionID id) throws FieldNotFound {
		User user = market.getUser(FixAcceptor.userOf(id));
		for (Instrument i : market.getInstruments()) {
			if (user.isPermitted(i.segment)) {
				SecurityStatus f = new SecurityStatus();
				f.set(m.getSecurityStatusReqID());
				f.set(new Symbol(i.symbol));
				f.set(new SecurityExchange(market.getSegment(i.segment).marketId));
				f.set(new SecurityTradingStatus(SecurityTradingStatus.READY_TO_TRADE_START_OF_SESSION));
				fix.send(id, f);
			}
		}
	}
}
