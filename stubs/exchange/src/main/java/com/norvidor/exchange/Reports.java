/*
 * Stand-in exchange for local runs (stands in for the exchange's servers, not part of the product).
 * Builds the report answers of the web services (day summary, trade report, external markets,
 * instrument data, account and position reports) from the Market's state, as JSON-ready maps.
 */
package com.norvidor.exchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.norvidor.exchange.Market.Account;
import com.norvidor.exchange.Market.Instrument;
import com.norvidor.exchange.Market.Position;
import com.norvidor.exchange.Market.Segment;
import com.norvidor.exchange.Market.Trade;
import com.norvidor.exchange.Market.User;

final class Reports {

	private final Market market;

	Reports(Market market) {
		this.market = market;
	}

	/** A JSON object: its keys and values in turn, in that order. */
	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	// ---- rest/report/summaryDayReport: one item per permitted instrument traded today

	Map<String, Object> summaryDay(User u) {
		Map<String, List<Trade>> bySymbol = new LinkedHashMap<>();
		for (Trade t : market.getTrades()) {
			bySymbol.computeIfAbsent(t.symbol, k -> new ArrayList<>()).add(t);
		}
		List<Object> items = new ArrayList<>();
		for (Map.Entry<String, List<Trade>> e : bySymbol.entrySet()) {
			Instrument i = market.getInstrument(e.getKey());
			if (i == null || !u.isPermitted(i.segment)) {
				continue;
			}
			List<Trade> ts = e.getValue();
			BigDecimal vol = BigDecimal.ZERO, low = null, high = null;
			for (Trade t : ts) {
				vol = vol.add(t.quantity);
				low = low == null || t.price.compareTo(low) < 0 ? t.price : low;
				high = high == null || t.price.compareTo(high) > 0 ? t.price : high;
			}
			BigDecimal last = ts.get(ts.size() - 1).price;
			items.add(map("product", i.symbol, "type", i.type, "trades", ts.size(), "vol", vol, "open", ts.get(0).price,
					"low", low, "high", high, "last", last, "change", last.subtract(i.settlementPrice), "settlement",
					i.settlementPrice));
		}
		return map("date", System.currentTimeMillis(), "items", items);
	}

	// ---- rest/operations/consulting: the user's sides of the day's trades, by the SYMBOL and SIDE filters

	@SuppressWarnings("unchecked")
	Map<String, Object> tradeReport(User u, Map<String, Object> request) {
		Map<String, Set<String>> filters = new LinkedHashMap<>();
		Object list = request == null ? null : request.get("filterOperationRequest");
		if (list instanceof List) {
			for (Object f : (List<Object>) list) {
				Map<String, Object> filter = (Map<String, Object>) f;
				String name = String.valueOf(filter.get("name"));
				if (("SYMBOL".equals(name) || "SIDE".equals(name)) && filter.get("args") != null) {
					filters.put(name, new LinkedHashSet<>(Market.list(String.valueOf(filter.get("args")))));
				}
			}
		}
		List<Object> items = new ArrayList<>();
		for (Trade t : market.getTrades()) {
			Instrument i = market.getInstrument(t.symbol);
			if (!filters.containsKey("SYMBOL") || filters.get("SYMBOL").contains(t.symbol)) {
				if (u.name.equals(t.buyUser)) {
					addSide(items, filters, t, i, "BUY", t.buyAccount, t.sellAccount, t.buyUser);
				}
				if (u.name.equals(t.sellUser)) {
					addSide(items, filters, t, i, "SELL", t.sellAccount, t.buyAccount, t.sellUser);
				}
			}
		}
		return map("items", items);
	}

	private void addSide(List<Object> items, Map<String, Set<String>> filters, Trade t, Instrument i, String side,
			String account, String contra, String user) {
		if (!filters.containsKey("SIDE") || filters.get("SIDE").contains(side)) {
			items.add(map("date", t.time.getTime(), "symbol", t.symbol, "accountOrigin", account, "accountDestination", contra,
					"operation", side, "type", "REGULAR_TRADE", "product", i == null ? t.symbol : i.underlying, "amount",
					t.price, "quantity", t.quantity, "user", user));
		}
	}

	// ---- rest/externalMarkets/*: segments, their products/contracts live at a date, their trades

	List<String> segments(boolean externalOnly, Date liveAt) {
		List<String> out = new ArrayList<>();
		for (Segment s : market.getSegments()) {
			if ((!externalOnly || s.external) && (liveAt == null || !contracts(s.id, false, liveAt).isEmpty())) {
				out.add(s.id);
			}
		}
		return out;
	}

	/** Symbols (or, with products, the distinct underlyings) of the segment that have not matured before the date. */
	List<String> contracts(String segment, boolean products, Date liveAt) {
		Set<String> out = new LinkedHashSet<>();
		for (Instrument i : market.getInstruments(segment)) {
			if (liveAt == null || i.maturity == null || !i.maturity.before(startOfDay(liveAt))) {
				out.add(products ? i.underlying : i.symbol);
			}
		}
		return new ArrayList<>(out);
	}

	Map<String, Object> trades(String segment, String product, Date from) {
		List<Object> out = new ArrayList<>();
		for (Trade t : market.getTrades()) {
			Instrument i = market.getInstrument(t.symbol);
			if (i != null && i.segment.equals(segment) && (i.symbol.equals(product) || i.underlying.equals(product))
					&& (from == null || !t.time.before(from))) {
				out.add(map("contract", t.symbol, "datetime", t.time.getTime(), "price", t.price, "size", t.quantity));
			}
		}
		return map("trades", out);
	}

	// ---- rest/instruments/*

	List<Object> instrumentData(User u) {
		List<Object> out = new ArrayList<>();
		for (Instrument i : market.getInstruments()) {
			if (u.isPermitted(i.segment)) {
				Map<String, Object> m = map("segmentName", i.segment, "symbol", i.symbol, "description", i.description,
						"issuer", market.getSegment(i.segment).marketId, "residualValue", 1.0, "nominalValue",
						i.contractSize.doubleValue(), "rate", 0.0);
				if (i.maturity != null) {
					m.put("expirationDate", i.maturity.getTime());
				}
				out.add(m);
			}
		}
		return out;
	}

	/** Spot symbol → the instruments whose underlying it is. */
	Map<String, Object> spotMapping() {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Instrument i : market.getInstruments()) {
			if (!i.underlying.equals(i.symbol) && market.getInstrument(i.underlying) != null) {
				@SuppressWarnings("unchecked")
				List<String> l = (List<String>) out.computeIfAbsent(i.underlying, k -> new ArrayList<String>());
				l.add(i.symbol);
			}
		}
		return out;
	}

	List<Object> daysToMaturity(User u) {
		List<Object> out = new ArrayList<>();
		long today = startOfDay(new Date()).getTime();
		for (Instrument i : market.getInstruments()) {
			if (u.isPermitted(i.segment) && i.maturity != null) {
				int days = (int) TimeUnit.MILLISECONDS.toDays(startOfDay(i.maturity).getTime() - today);
				out.add(map("segmentName", i.segment, "symbol", i.symbol, "daysToMaturity", days));
			}
		}
		return out;
	}

	// ---- OMS risk: currency/getAll, detailedPosition/{account}, accountReport/{account}

	List<Object> currencies() {
		List<Object> out = new ArrayList<>();
		for (String c : market.getCurrencies().keySet()) {
			out.add(map("currency", c));
		}
		return out;
	}

	/** Positions by ContractType name and symbol, valued at the market price (last trade, else settlement). */
	Map<String, Object> detailedPosition(Account a) {
		Map<String, Object> report = new LinkedHashMap<>();
		BigDecimal totalDiff = BigDecimal.ZERO, totalValue = BigDecimal.ZERO;
		for (Position p : market.getPositions(a.id)) {
			Instrument i = p.instrument;
			BigDecimal cs = i.contractSize, mp = market.getMarketPrice(i), rate = market.getRate(i.currency);
			BigDecimal buyInitial = p.initialQty.max(BigDecimal.ZERO), sellInitial = p.initialQty.negate().max(BigDecimal.ZERO);
			BigDecimal filled = p.boughtQty.subtract(p.soldQty), current = p.getCurrentQty();
			BigDecimal buyPpp = p.boughtQty.signum() == 0 ? BigDecimal.ZERO : mp.subtract(p.getBuyAvgPx());
			BigDecimal sellPpp = p.soldQty.signum() == 0 ? BigDecimal.ZERO : p.getSellAvgPx().subtract(mp);
			BigDecimal buyDiff = p.boughtQty.multiply(buyPpp).multiply(cs), sellDiff = p.soldQty.multiply(sellPpp).multiply(cs);
			BigDecimal diff = p.initialQty.multiply(mp.subtract(p.initialPrice)).multiply(cs).add(buyDiff).add(sellDiff);
			BigDecimal value = current.multiply(mp).multiply(cs);
			totalDiff = totalDiff.add(diff.multiply(rate));
			totalValue = totalValue.add(value.multiply(rate));
			Map<String, Object> dailyDiff = map("totalDailyDiff", diff, "totalDailyDiffPlain", diff.multiply(rate),
					"buyPricePPPDiff", buyPpp, "buyDailyDiff", buyDiff, "buyDailyDiffPlain", buyDiff.multiply(rate),
					"sellPricePPPDiff", sellPpp, "sellDailyDiff", sellDiff, "sellDailyDiffPlain", sellDiff.multiply(rate));
			List<Object> items = new ArrayList<>();
			items.add(map("settlType", 0, "settlementDate", startOfDay(new Date()).getTime(), "marketPrice", mp, "currency",
					i.currency, "exchangeRate", rate, "buyInitialSize", buyInitial, "buyFilledSize", p.boughtQty,
					"buyCurrentSize", buyInitial.add(p.boughtQty), "sellInitialSize", sellInitial, "sellFilledSize", p.soldQty,
					"sellCurrentSize", sellInitial.add(p.soldQty), "totalInitialSize", p.initialQty, "totalFilledSize", filled,
					"totalCurrentSize", current, "detailedDailyDiff", dailyDiff));
			@SuppressWarnings("unchecked")
			Map<String, Object> byType = (Map<String, Object>) report.computeIfAbsent(i.type, k -> new LinkedHashMap<String, Object>());
			byType.put(i.symbol, map("instrumentInitialSize", p.initialQty, "instrumentFilledSize", filled,
					"instrumentCurrentSize", current, "instrumentMarketValue", value, "detailedPositions", items));
		}
		return map("report", report, "totalDailyDiffPlain", totalDiff, "totalMarketValue", totalValue);
	}

	/**
	 * Cash per currency: start-of-day cash plus the day's trade flows (buys pay, sells collect
	 * price x quantity x contract size, settled on the trade day); base-currency totals use the
	 * currency rates. Settlement periods 0, 1 and 2 are today and the next two days.
	 */
	Map<String, Object> accountReport(Account a) {
		Map<String, BigDecimal> flows = new LinkedHashMap<>(), bought = new LinkedHashMap<>();
		for (Trade t : market.getTrades()) {
			Instrument i = market.getInstrument(t.symbol);
			if (i == null) {
				continue;
			}
			BigDecimal amount = t.price.multiply(t.quantity).multiply(i.contractSize);
			if (a.id.equals(t.buyAccount)) {
				flows.merge(i.currency, amount.negate(), BigDecimal::add);
				bought.merge(i.currency, amount, BigDecimal::add);
			}
			if (a.id.equals(t.sellAccount)) {
				flows.merge(i.currency, amount, BigDecimal::add);
			}
		}
		BigDecimal startCash = BigDecimal.ZERO, available = BigDecimal.ZERO, movements = BigDecimal.ZERO;
		Map<String, Object> balance = new LinkedHashMap<>();
		for (Map.Entry<String, BigDecimal> c : market.getCurrencies().entrySet()) {
			BigDecimal cash = a.cash.getOrDefault(c.getKey(), BigDecimal.ZERO);
			BigDecimal flow = flows.getOrDefault(c.getKey(), BigDecimal.ZERO);
			startCash = startCash.add(cash.multiply(c.getValue()));
			movements = movements.add(flow.multiply(c.getValue()));
			available = available.add(cash.add(flow).multiply(c.getValue()));
			balance.put(c.getKey(), map("available", cash.add(flow), "consumed", bought.getOrDefault(c.getKey(), BigDecimal.ZERO)));
		}
		Map<String, Object> positions = detailedPosition(a);
		BigDecimal portfolio = (BigDecimal) positions.get("totalMarketValue");
		BigDecimal dailyDiff = (BigDecimal) positions.get("totalDailyDiffPlain");
		Map<String, Object> periods = new LinkedHashMap<>();
		Calendar day = Calendar.getInstance();
		day.setTime(startOfDay(new Date()));
		for (int p = 0; p < 3; p++) {
			periods.put(String.valueOf(p), map("settlementDate", day.getTimeInMillis(),
					"availableToOperate", map("total", available, "cash", map("totalCash", available), "credit", BigDecimal.ZERO,
							"movements", movements, "pendingMovements", BigDecimal.ZERO),
					"currencyBalance", map("detailedCurrencyBalance", balance)));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return map("accountName", a.name, "hasError", false, "currentCash", startCash, "collateral", BigDecimal.ZERO,
				"portfolio", portfolio, "margin", BigDecimal.ZERO, "ordersMargin", BigDecimal.ZERO, "uncoveredMargin",
				BigDecimal.ZERO, "availableToCollateral", available, "dailyDiff", dailyDiff, "detailedAccountReports", periods);
	}

	static Date startOfDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
