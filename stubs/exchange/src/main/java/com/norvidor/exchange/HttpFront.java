/*
 * Stand-in exchange for local runs (stands in for the exchange's servers, not part of the product).
 * The HTTP side on 127.0.0.1: /config/<file> serves the client's configuration files (classpath
 * /config/), /ws/ the user, account, report, external-market and instrument web services, /oms/
 * the risk web services. Answers come from the Market's state; Basic auth is checked where the
 * client sends it.
 */
package com.norvidor.exchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.norvidor.client.util.JsonHelper;
import com.norvidor.exchange.Market.Account;
import com.norvidor.exchange.Market.LoginFailure;
import com.norvidor.exchange.Market.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class HttpFront {

	/** Name of the FIX session settings file, as Branding.cfg's APP_DEFAULT_CONFIG_FILENAME gives it. */
	public static final String FIX_CFG = "fix.cfg";

	private final Market market;
	private final Reports reports;
	private final int fixPort;
	private HttpServer server;
	private ExecutorService threads;

	public HttpFront(Market market, int fixPort) {
		this.market = market;
		this.reports = new Reports(market);
		this.fixPort = fixPort;
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		threads = Executors.newFixedThreadPool(8);
		server.setExecutor(threads);
		server.start();
	}

	public void stop() {
		server.stop(0);
		threads.shutdown();
	}

	/** Answer of a request: HTTP status and a body that is written as JSON. */
	private static final class Reply extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final transient Object body;

		Reply(int status, Object body) {
			super(null, null, false, false);
			this.status = status;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status;
		byte[] body;
		String contentType = "application/json; charset=UTF-8";
		String path = ex.getRequestURI().getRawPath();
		try {
			if (path.startsWith("/config/")) {
				body = configFile(path.substring("/config/".length()));
				contentType = path.endsWith(".xml") ? "application/xml" : "text/plain; charset=ISO-8859-1";
				status = body == null ? 404 : 200;
				if (body == null) {
					body = "not found".getBytes(StandardCharsets.UTF_8);
					contentType = "text/plain; charset=UTF-8";
				}
			} else {
				Object answer;
				try {
					answer = route(ex.getRequestMethod(), path, ex);
					status = 200;
				} catch (Reply r) {
					answer = r.body;
					status = r.status;
				}
				body = JsonHelper.toJsonString(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = JsonHelper.toJsonString(Reports.map("result", "SYSTEM_ERROR", "reason", "NO_CONNECTION_FAILURE_REASON_AVAILABLE"))
					.getBytes(StandardCharsets.UTF_8);
		}
		System.out.println("HTTP " + ex.getRequestMethod() + " " + path + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A file from classpath /config/; the FIX settings get this exchange's FIX port. */
	private byte[] configFile(String name) throws IOException {
		if (name.isEmpty() || name.contains("/") || name.contains("..")) {
			return null;
		}
		try (InputStream in = HttpFront.class.getResourceAsStream("/config/" + name)) {
			if (in == null) {
				return null;
			}
			byte[] data = readAll(in);
			if (name.equals(FIX_CFG)) {
				data = new String(data, StandardCharsets.ISO_8859_1).replace("@FIX_PORT@", String.valueOf(fixPort))
						.getBytes(StandardCharsets.ISO_8859_1);
			}
			return data;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> jsonBody(HttpExchange ex) throws IOException, Reply {
		Map<String, Object> m = JsonHelper.fromJsonString(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), Map.class);
		if (m == null) {
			throw new Reply(400, Reports.map("result", "SYSTEM_ERROR", "reason", "NO_CONNECTION_FAILURE_REASON_AVAILABLE"));
		}
		return m;
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? null : String.valueOf(v);
	}

	/** The user of the Basic Authorization header; 401 with the refusal reason if it does not log in. */
	private User authenticate(HttpExchange ex) throws Reply {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		String name = null, password = null;
		if (header != null && header.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			if (colon >= 0) {
				name = pair.substring(0, colon);
				password = pair.substring(colon + 1);
			}
		}
		LoginFailure failure = market.checkLogin(name, password);
		if (failure != null) {
			throw new Reply(401, Reports.map("reason", failure.name()));
		}
		return market.getUser(name);
	}

	private Object route(String method, String path, HttpExchange ex) throws IOException, Reply {
		if (path.startsWith("/oms/")) {
			return risk(method, path.substring("/oms/".length()), ex);
		}
		if (!path.startsWith("/ws/")) {
			throw new Reply(404, Reports.map("reason", "UNKNOWN", "result", "SYSTEM_ERROR"));
		}
		String p = path.substring("/ws/".length());
		switch (method + " " + p) {
		case "GET rest/property/tradeCancelTimeouts":
			return Reports.map("tradeCancelTimeoutRequest", market.getIntSetting("tradeCancelTimeoutRequest"),
					"tradeCancelTimeoutResponse", market.getIntSetting("tradeCancelTimeoutResponse"));
		case "GET rest/property/disclaimerDueDate":
			return Reports.map("disclaimerDueDate", market.getSetting("disclaimerDueDate"));
		case "GET rest/user/userPermissions/":
			return permissions(authenticate(ex));
		case "GET rest/user/daysToExpiration/": {
			User u = authenticate(ex);
			int expireAt = market.getIntSetting("passwordExpireAtDays");
			return Reports.map("periodicPasswordExpiration", expireAt > 0, "daysSinceLastReset", u.getPasswordAgeDays(), "expireAt",
					expireAt, "noticeThreshold", market.getIntSetting("passwordNoticeThresholdDays"));
		}
		case "POST rest/user/rejectedLoginReason/":
			return rejectedLoginReason(jsonBody(ex));
		case "POST rest/user/changePassword/": {
			Map<String, Object> b = jsonBody(ex);
			return changePassword(str(b, "username"), urlDecode(str(b, "currentPassword")), urlDecode(str(b, "newPassword")));
		}
		case "PUT rest/oms/user/changePassword/": {
			User u = authenticate(ex);
			Map<String, Object> b = jsonBody(ex);
			if (!u.name.equals(str(b, "userName"))) {
				throw new Reply(403, Reports.map("reason", "NO_PERMISSION"));
			}
			return changePassword(u.name, u.getPassword(), str(b, "password"));
		}
		case "GET rest/user/disclaimerStatus/": {
			Date accepted = authenticate(ex).getDisclaimerAcceptedAt();
			return Reports.map("version", market.getSetting("disclaimerVersion"), "date", accepted == null ? null : accepted.getTime(),
					"accepted", accepted != null);
		}
		case "POST rest/user/acceptDisclaimer/": {
			User u = authenticate(ex);
			Map<String, Object> b = jsonBody(ex);
			if (!market.getSetting("disclaimerVersion").equals(str(b, "version"))) {
				throw new Reply(400, Reports.map("reason", "DISCLAIMER_DECLINED"));
			}
			u.setDisclaimerAccepted(Boolean.parseBoolean(str(b, "accepted")));
			return Reports.map("version", str(b, "version"), "accepted", u.getDisclaimerAcceptedAt() != null);
		}
		case "POST rest/accounts/findOrCreateMervalAccount/":
			return findOrCreateAccount(authenticate(ex), jsonBody(ex));
		case "POST rest/accounts/addMervalAliasForAccount/":
			return addAlias(authenticate(ex), jsonBody(ex));
		case "GET rest/report/summaryDayReport":
			return reports.summaryDay(authenticate(ex));
		case "POST rest/operations/consulting":
			return reports.tradeReport(authenticate(ex), jsonBody(ex));
		case "GET rest/externalMarkets/sampleMarkets":
			authenticate(ex);
			return reports.segments(false, null);
		case "GET rest/externalMarkets/externalMarkets":
			authenticate(ex);
			return reports.segments(true, null);
		case "GET rest/instruments/spotMapping":
			authenticate(ex);
			return reports.spotMapping();
		default:
			return routeWithParameters(method, p, ex);
		}
	}

	private Object routeWithParameters(String method, String p, HttpExchange ex) throws IOException, Reply {
		List<String> s = Arrays.asList(p.split("/", -1));
		if (method.equals("GET") && p.startsWith("rest/externalMarkets/")) {
			authenticate(ex);
			String call = s.size() > 2 ? s.get(2) : "";
			switch (call + "/" + (s.size() - 3)) {
			case "externalMarketsFrom/1":
				return reports.segments(true, date(s.get(3)));
			case "products/1":
				return reports.contracts(s.get(3), true, null);
			case "productsFrom/2":
				return reports.contracts(s.get(3), true, date(s.get(4)));
			case "contracts/1":
				return reports.contracts(s.get(3), false, null);
			case "contractsFrom/2":
				return reports.contracts(s.get(3), false, date(s.get(4)));
			case "trades/2":
				return reports.trades(s.get(3), s.get(4), null);
			case "tradesFrom/3":
				return reports.trades(s.get(3), urlDecode(s.get(4)), date(s.get(5)));
			default:
				break;
			}
		}
		if (method.equals("GET") && s.size() == 4 && s.get(0).equals("rest") && s.get(1).equals("instruments")) {
			User u = authenticate(ex);
			if (s.get(2).equals("instrumentData")) {
				return reports.instrumentData(u);
			}
			if (s.get(2).equals("daysToMaturity")) {
				return reports.daysToMaturity(u);
			}
		}
		throw new Reply(404, Reports.map("reason", "UNKNOWN", "result", "SYSTEM_ERROR"));
	}

	private Object risk(String method, String p, HttpExchange ex) throws Reply {
		User u = authenticate(ex);
		if (method.equals("GET") && p.equals("currency/getAll")) {
			return reports.currencies();
		}
		String[] s = p.split("/");
		if (method.equals("GET") && s.length == 2 && (s[0].equals("detailedPosition") || s[0].equals("accountReport"))) {
			Account a = market.getAccount(urlDecode(s[1]));
			if (a == null || !a.user.equals(u.name)) {
				throw new Reply(404, Reports.map("hasError", true, "reason", "NO_PERMISSION"));
			}
			return s[0].equals("detailedPosition") ? reports.detailedPosition(a) : reports.accountReport(a);
		}
		throw new Reply(404, Reports.map("hasError", true, "reason", "UNKNOWN"));
	}

	private static String urlDecode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static Date date(String yyyyMMddHHmmss) throws Reply {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss);
		} catch (ParseException e) {
			throw new Reply(400, Reports.map("reason", "UNKNOWN", "result", "SYSTEM_ERROR"));
		}
	}

	// ---- users

	private Map<String, Object> permissions(User u) throws Reply {
		Map<String, Object> p = market.getProfile(u);
		if (p == null) {
			throw new Reply(403, Reports.map("reason", "NO_PERMISSION"));
		}
		Map<String, Object> segments = new LinkedHashMap<>();
		for (Market.Segment s : market.getSegments()) {
			if (u.isPermitted(s.id)) {
				segments.put(s.id, s.external);
			}
		}
		p.put("securityListSegments", segments);
		return Reports.map("permissions", p);
	}

	/** The refusal reason for these credentials, else the last one recorded for the user, else UNKNOWN. */
	private Object rejectedLoginReason(Map<String, Object> b) {
		String name = str(b, "username");
		LoginFailure failure = market.checkLogin(name, str(b, "password"));
		String last = market.getLastRejection(name);
		return Reports.map("reason", failure != null ? failure.name() : last != null ? last : "UNKNOWN");
	}

	private Object changePassword(String name, String current, String newPassword) throws Reply {
		String error = market.changePassword(name, current, newPassword);
		if ("PASSWORD_REQUIREMENTS".equals(error)) {
			throw new Reply(400, Reports.map("passwordRequirements", market.passwordRules()));
		}
		if (error != null) {
			throw new Reply(401, Reports.map("reason", error));
		}
		return Reports.map("username", name, "result", "PASSWORD_CHANGED");
	}

	// ---- accounts

	private static Reply accountError(String result, String value) {
		return new Reply(400, Reports.map("result", result, "values", new String[] { value }));
	}

	private Object findOrCreateAccount(User u, Map<String, Object> b) throws Reply {
		String cuit = str(b, "cuit"), alias = str(b, "mervalId"), ownership = str(b, "ownership");
		if (cuit == null || cuit.isEmpty()) {
			throw accountError("CUIT_UNSET", "");
		}
		if (!cuit.matches("\\d{11}")) {
			throw accountError("CUIT_INVALID_VALUE", cuit);
		}
		if (ownership == null || ownership.isEmpty()) {
			throw accountError("OWNERSHIP_UNSET", "");
		}
		if (alias == null || !alias.matches("\\d{1,9}")) {
			throw accountError("ALIAS_INVALID_VALUE", String.valueOf(alias));
		}
		Account a = market.findAccountByAlias(alias);
		if (a != null && (a.cuit != Long.parseLong(cuit) || !a.user.equals(u.name))) {
			throw accountError("ALIAS_ALREADY_USED", alias);
		}
		if (a == null) {
			a = market.createAccount(u.name, Long.parseLong(cuit), alias, Boolean.parseBoolean(ownership));
		}
		return Reports.map("accountId", a.id, "cuit", a.cuit, "mervalId", a.getAlias(), "ownership", a.own);
	}

	private Object addAlias(User u, Map<String, Object> b) throws Reply {
		String accountId = str(b, "accountId"), alias = str(b, "mervalId");
		Account a = market.getAccount(accountId);
		if (a == null || !a.user.equals(u.name)) {
			throw accountError("SYSTEM_ERROR", String.valueOf(accountId));
		}
		if (alias == null || !alias.matches("\\d{1,9}")) {
			throw accountError("ALIAS_INVALID_VALUE", String.valueOf(alias));
		}
		if (alias.equals(a.getAlias())) {
			return Reports.map("result", "ALIAS_SUCCESSFULLY_RETRIEVED");
		}
		if (a.getAlias() != null) {
			throw accountError("ALIAS_ALREADY_SET", a.getAlias());
		}
		if (market.findAccountByAlias(alias) != null) {
			throw accountError("ALIAS_ALREADY_USED", alias);
		}
		market.setAlias(a, alias);
		return Reports.map("result", "ALIAS_SUCCESSFULLY_ADDED");
	}
}
