/*
 * Stand-in exchange for local runs (stands in for the exchange's servers, not part of the product).
 * The exchange's state: users, accounts, segments, instruments, currencies (loaded from the data files
 * under /exchange/ on the classpath), and the trades and start-of-day positions the reports read.
 * The HTTP side (HttpFront) and the FIX acceptor both work on one instance of this class.
 */
package com.norvidor.exchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

public final class Market {

	/** Reasons a login is refused; the names are those the client's ConnectionFailure knows. */
	public enum LoginFailure { WRONG_USER_OR_PASSWORD, USER_DISABLED, EXPIRED }

	public static final class User {
		public final String name;
		public final String status;
		public final String profile;
		public final List<String> segments;
		private String password;
		private int passwordAgeDays;
		private String lastRejection;
		private Date disclaimerAcceptedAt;

		User(String name, String password, String status, String profile, List<String> segments, int passwordAgeDays) {
			this.name = name;
			this.password = password;
			this.status = status;
			this.profile = profile;
			this.segments = segments;
			this.passwordAgeDays = passwordAgeDays;
		}

		public synchronized String getPassword() { return password; }
		public synchronized int getPasswordAgeDays() { return passwordAgeDays; }
		public synchronized Date getDisclaimerAcceptedAt() { return disclaimerAcceptedAt; }
		public synchronized void setDisclaimerAccepted(boolean accepted) { disclaimerAcceptedAt = accepted ? new Date() : null; }
		public boolean isPermitted(String segmentId) { return segments.contains("*") || segments.contains(segmentId); }
	}

	public static final class Account {
		public final String id;
		public final String user;
		public final String name;
		public final long cuit;
		/** Market alias (the "merval id"); null when none was set. */
		private String alias;
		/** True for the user's own accounts (DealingCapacity principal). */
		public final boolean own;
		/** Start-of-day cash per currency. */
		public final Map<String, BigDecimal> cash;

		Account(String id, String user, String name, long cuit, String alias, boolean own, Map<String, BigDecimal> cash) {
			this.id = id;
			this.user = user;
			this.name = name;
			this.cuit = cuit;
			this.alias = alias;
			this.own = own;
			this.cash = cash;
		}

		public synchronized String getAlias() { return alias; }
		synchronized void setAlias(String alias) { this.alias = alias; }
	}

	public static final class Segment {
		public final String id;
		public final String marketId;
		public final boolean external;

		Segment(String id, String marketId, boolean external) {
			this.id = id;
			this.marketId = marketId;
			this.external = external;
		}
	}

	public static final class Instrument {
		public final String symbol;
		public final String segment;
		/** ContractType name, e.g. FUTURE, STOCK, FUTURE_OPTION_CALL. */
		public final String type;
		public final String currency;
		public final BigDecimal contractSize;
		public final BigDecimal priceTick;
		/** Previous settlement price. */
		public final BigDecimal settlementPrice;
		/** Null when the instrument does not mature. */
		public final Date maturity;
		public final String underlying;
		public final String description;

		Instrument(String[] f) throws ParseException {
			symbol = f[0];
			segment = f[1];
			type = f[2];
			currency = f[3];
			contractSize = new BigDecimal(f[4]);
			priceTick = new BigDecimal(f[5]);
			settlementPrice = new BigDecimal(f[6]);
			maturity = f[7].isEmpty() ? null : new SimpleDateFormat("yyyyMMdd").parse(f[7]);
			underlying = f[8];
			description = f[9];
		}
	}

	/** One match between a buy and a sell order. */
	public static final class Trade {
		public final long id;
		public final Date time;
		public final String symbol;
		public final BigDecimal price;
		public final BigDecimal quantity;
		public final String buyAccount, buyUser, buyOrderId;
		public final String sellAccount, sellUser, sellOrderId;

		Trade(long id, Date time, String symbol, BigDecimal price, BigDecimal quantity, String buyAccount, String buyUser,
				String buyOrderId, String sellAccount, String sellUser, String sellOrderId) {
			this.id = id;
			this.time = time;
			this.symbol = symbol;
			this.price = price;
			this.quantity = quantity;
			this.buyAccount = buyAccount;
			this.buyUser = buyUser;
			this.buyOrderId = buyOrderId;
			this.sellAccount = sellAccount;
			this.sellUser = sellUser;
			this.sellOrderId = sellOrderId;
		}
	}

	/** An account's position in one instrument: the start-of-day quantity plus the day's trades. */
	public static final class Position {
		public final String account;
		public final Instrument instrument;
		/** Signed start-of-day quantity (negative = short) and the price it is carried at. */
		public BigDecimal initialQty = BigDecimal.ZERO;
		public BigDecimal initialPrice = BigDecimal.ZERO;
		public BigDecimal boughtQty = BigDecimal.ZERO, boughtValue = BigDecimal.ZERO;
		public BigDecimal soldQty = BigDecimal.ZERO, soldValue = BigDecimal.ZERO;

		Position(String account, Instrument instrument) {
			this.account = account;
			this.instrument = instrument;
		}

		public BigDecimal getCurrentQty() { return initialQty.add(boughtQty).subtract(soldQty); }
		public BigDecimal getBuyAvgPx() { return avg(boughtValue, boughtQty); }
		public BigDecimal getSellAvgPx() { return avg(soldValue, soldQty); }
	}

	/** Average price: value / quantity, 0 when the quantity is 0. */
	public static BigDecimal avg(BigDecimal value, BigDecimal qty) {
		return qty.signum() == 0 ? BigDecimal.ZERO : value.divide(qty, 6, RoundingMode.HALF_EVEN).stripTrailingZeros();
	}

	private final Properties settings = new Properties();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Segment> segments = new LinkedHashMap<>();
	private final Map<String, Instrument> instruments = new LinkedHashMap<>();
	private final Map<String, BigDecimal> currencies = new LinkedHashMap<>();
	/** Permission sets by profile name, as the web service sends them. */
	private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
	/** Start-of-day positions, rows of account;symbol;quantity;price. */
	private final List<String[]> initialPositions = new ArrayList<>();
	private final List<Trade> trades = new ArrayList<>();
	private final List<Consumer<Account>> accountListeners = new CopyOnWriteArrayList<>();
	private long nextTradeId = 1;

	/** Loads the state from the data files under /exchange/ on the classpath. */
	@SuppressWarnings("unchecked")
	public static Market load() throws IOException, ParseException {
		Market m = new Market();
		try (InputStream in = open("exchange.properties")) {
			m.settings.load(in);
		}
		for (String[] f : csv("segments.csv")) {
			m.segments.put(f[0], new Segment(f[0], f[1], Boolean.parseBoolean(f[2])));
		}
		for (String[] f : csv("instruments.csv")) {
			m.instruments.put(f[0], new Instrument(f));
		}
		for (String[] f : csv("currencies.csv")) {
			m.currencies.put(f[0], new BigDecimal(f[1]));
		}
		for (String[] f : csv("users.csv")) {
			m.users.put(f[0], new User(f[0], f[1], f[2], f[3], list(f[4]), Integer.parseInt(f[5])));
		}
		for (String[] f : csv("accounts.csv")) {
			Map<String, BigDecimal> cash = new LinkedHashMap<>();
			for (String c : list(f[6])) {
				String[] kv = c.split("=");
				cash.put(kv[0], new BigDecimal(kv[1]));
			}
			m.accounts.put(f[0], new Account(f[0], f[1], f[2], Long.parseLong(f[3]), f[4].isEmpty() ? null : f[4],
					Boolean.parseBoolean(f[5]), cash));
		}
		m.initialPositions.addAll(csv("positions.csv"));
		try (InputStream in = open("profiles.json")) {
			m.profiles.putAll(JsonMapper.builder().enable(JsonReadFeature.ALLOW_JAVA_COMMENTS).build().readValue(in, Map.class));
		}
		return m;
	}

	private static InputStream open(String name) throws IOException {
		InputStream in = Market.class.getResourceAsStream("/exchange/" + name);
		if (in == null) {
			throw new IOException("missing data file /exchange/" + name);
		}
		return in;
	}

	/** Rows of a data file: fields split on ';', blank lines and lines starting with '#' skipped. */
	private static List<String[]> csv(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(open(name), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					rows.add(line.split(";", -1));
				}
			}
		}
		return rows;
	}

	static List<String> list(String commaSeparated) {
		List<String> out = new ArrayList<>();
		for (String s : commaSeparated.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	// ---- settings

	public String getSetting(String key) { return settings.getProperty(key); }
	public int getIntSetting(String key) { return Integer.parseInt(settings.getProperty(key).trim()); }
	public String getExchangeId() { return settings.getProperty("exchangeId"); }

	// ---- users

	public User getUser(String name) { return name == null ? null : users.get(name); }

	/** Null when the user may log in with this password, else the reason it is refused. */
	public LoginFailure checkLogin(String name, String password) {
		User u = getUser(name);
		if (u == null || password == null || !password.equals(u.getPassword())) {
			return LoginFailure.WRONG_USER_OR_PASSWORD;
		}
		if (!"ACTIVE".equals(u.status)) {
			return LoginFailure.USER_DISABLED;
		}
		int expireAt = getIntSetting("passwordExpireAtDays");
		if (expireAt > 0 && u.getPasswordAgeDays() >= expireAt) {
			return LoginFailure.EXPIRED;
		}
		return null;
	}

	/** Kept for the web service that tells the client why a login failed (e.g. set by the FIX acceptor). */
	public void setLastRejection(String user, String reason) {
		User u = getUser(user);
		if (u != null) {
			synchronized (u) {
				u.lastRejection = reason;
			}
		}
	}

	public String getLastRejection(String user) {
		User u = getUser(user);
		if (u == null) {
			return null;
		}
		synchronized (u) {
			return u.lastRejection;
		}
	}

	/**
	 * Changes a password. Returns null when done, WRONG_USER_OR_PASSWORD when the current password
	 * does not match, or "PASSWORD_REQUIREMENTS" when the new one breaks the rules of passwordRules().
	 */
	public String changePassword(String name, String currentPassword, String newPassword) {
		if (checkLogin(name, currentPassword) == LoginFailure.WRONG_USER_OR_PASSWORD) {
			return LoginFailure.WRONG_USER_OR_PASSWORD.name();
		}
		User u = getUser(name);
		synchronized (u) {
			if (newPassword == null || newPassword.length() < getIntSetting("passwordMinLength")
					|| !newPassword.matches(".*[0-9].*") || newPassword.equals(u.password)) {
				return "PASSWORD_REQUIREMENTS";
			}
			u.password = newPassword;
			u.passwordAgeDays = 0;
		}
		return null;
	}

	/** The password rules changePassword applies, as the client shows them. */
	public Map<String, Object> passwordRules() {
		Map<String, Object> rules = new LinkedHashMap<>();
		rules.put("passwordMinLength", getIntSetting("passwordMinLength"));
		rules.put("passwordOneNumber", true);
		rules.put("passwordHistorySize", 1);
		return rules;
	}

	/** The permission set of the user's profile (a copy), without the segments. */
	public Map<String, Object> getProfile(User u) {
		Map<String, Object> p = profiles.get(u.profile);
		return p == null ? null : new LinkedHashMap<>(p);
	}

	// ---- accounts

	public Account getAccount(String id) { return id == null ? null : accounts.get(id); }

	public synchronized List<Account> getAccounts(String user) {
		List<Account> out = new ArrayList<>();
		for (Account a : accounts.values()) {
			if (a.user.equals(user)) {
				out.add(a);
			}
		}
		return out;
	}

	public synchronized Account findAccountByAlias(String alias) {
		for (Account a : accounts.values()) {
			if (alias.equals(a.getAlias())) {
				return a;
			}
		}
		return null;
	}

	/** Creates an account for the user, with no cash, and tells the account listeners. */
	public Account createAccount(String user, long cuit, String alias, boolean own) {
		Account a;
		synchronized (this) {
			String id = "A" + (accounts.size() + 1);
			a = new Account(id, user, id, cuit, alias, own, new LinkedHashMap<String, BigDecimal>());
			accounts.put(id, a);
		}
		for (Consumer<Account> l : accountListeners) {
			l.accept(a);
		}
		return a;
	}

	public synchronized void setAlias(Account account, String alias) { account.setAlias(alias); }

	/** Called with every account created while the exchange runs (e.g. to send it over FIX). */
	public void addAccountListener(Consumer<Account> listener) { accountListeners.add(listener); }

	// ---- reference data

	public Collection<Segment> getSegments() { return Collections.unmodifiableCollection(segments.values()); }
	public Segment getSegment(String id) { return segments.get(id); }
	public Collection<Instrument> getInstruments() { return Collections.unmodifiableCollection(instruments.values()); }
	public Instrument getInstrument(String symbol) { return symbol == null ? null : instruments.get(symbol); }

	public List<Instrument> getInstruments(String segmentId) {
		List<Instrument> out = new ArrayList<>();
		for (Instrument i : instruments.values()) {
			if (i.segment.equals(segmentId)) {
				out.add(i);
			}
		}
		return out;
	}

	/** Currency → rate to the base currency (the one with rate 1). */
	public Map<String, BigDecimal> getCurrencies() { return Collections.unmodifiableMap(currencies); }

	public BigDecimal getRate(String currency) {
		BigDecimal r = currencies.get(currency);
		return r == null ? BigDecimal.ONE : r;
	}

	// ---- trades and positions

	/** Records a match; the trade id and time are given here. */
	public synchronized Trade addTrade(String symbol, BigDecimal price, BigDecimal quantity, String buyAccount, String buyUser,
			String buyOrderId, String sellAccount, String sellUser, String sellOrderId) {
		Trade t = new Trade(nextTradeId++, new Date(), symbol, price, quantity, buyAccount, buyUser, buyOrderId, sellAccount,
				sellUser, sellOrderId);
		trades.add(t);
		return t;
	}

	public synchronized List<Trade> getTrades() { return new ArrayList<>(trades); }

	/** Takes a canceled trade out of the day's trades (the FIX trade-cancel flow); false if there is none with the id. */
	public synchronized boolean removeTrade(long id) { return trades.removeIf(t -> t.id == id); }

	/** Price of the last trade in the instrument, null if none today. */
	public synchronized BigDecimal getLastPrice(String symbol) {
		for (int i = trades.size() - 1; i >= 0; i--) {
			if (trades.get(i).symbol.equals(symbol)) {
				return trades.get(i).price;
			}
		}
		return null;
	}

	/** Last trade price, else the previous settlement. */
	public BigDecimal getMarketPrice(Instrument i) {
		BigDecimal last = getLastPrice(i.symbol);
		return last != null ? last : i.settlementPrice;
	}

	/** The account's positions (start of day plus the day's trades), by symbol in instrument order. */
	public synchronized List<Position> getPositions(String account) {
		Map<String, Position> bySymbol = new LinkedHashMap<>();
		for (Instrument i : instruments.values()) {
			bySymbol.put(i.symbol, new Position(account, i));
		}
		Map<String, Position> used = new LinkedHashMap<>();
		for (String[] f : initialPositions) {
			Position p = bySymbol.get(f[1]);
			if (f[0].equals(account) && p != null) {
				p.initialQty = new BigDecimal(f[2]);
				p.initialPrice = new BigDecimal(f[3]);
				used.put(f[1], p);
			}
		}
		for (Trade t : trades) {
			Position p = bySymbol.get(t.symbol);
			if (p == null) {
				continue;
			}
			BigDecimal value = t.price.multiply(t.quantity);
			if (account.equals(t.buyAccount)) {
				p.boughtQty = p.boughtQty.add(t.quantity);
				p.boughtValue = p.boughtValue.add(value);
				used.put(t.symbol, p);
			}
			if (account.equals(t.sellAccount)) {
				p.soldQty = p.soldQty.add(t.quantity);
				p.soldValue = p.soldValue.add(value);
				used.put(t.symbol, p);
			}
		}
		List<Position> out = new ArrayList<>();
		for (Position p : bySymbol.values()) {
			if (used.containsKey(p.instrument.symbol)) {
				out.add(p);
			}
		}
		return out;
	}
}
