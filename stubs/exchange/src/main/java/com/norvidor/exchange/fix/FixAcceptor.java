/*
 * Stand-in exchange for local runs (stands in for the exchange's FIX servers, not part of the product).
 * The QuickFIX/J acceptor on 127.0.0.1: FIXT.1.1 sessions with FIX 5.0 application messages, checked
 * against the project's own dictionaries. Any SenderCompID may log on (the client sends its user name);
 * Username/Password are checked against the Market's users, and sequence numbers reset on every logon.
 * Incoming application messages go to the class of their concern; answers are computed from the
 * Market and the order book.
 */
package com.norvidor.exchange.fix;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.norvidor.exchange.Market;
import com.norvidor.exchange.Market.LoginFailure;

import quickfix.Application;
import quickfix.DefaultMessageFactory;
import quickfix.FieldNotFound;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.RejectLogon;
import quickfix.SLF4JLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.UnsupportedMessageType;
import quickfix.field.BusinessRejectReason;
import quickfix.field.DeliverToSubID;
import quickfix.field.MsgType;
import quickfix.field.Password;
import quickfix.field.RefMsgType;
import quickfix.field.Text;
import quickfix.field.UserStatus;
import quickfix.field.UserStatusText;
import quickfix.field.Username;
import quickfix.fix50.BusinessMessageReject;
import quickfix.fix50.UserRequest;
import quickfix.fix50.UserResponse;
import quickfix.mina.acceptor.DynamicAcceptorSessionProvider;

public final class FixAcceptor implements Application {

	private static final Log log = LogFactory.getLog(FixAcceptor.class);

	/** The exchange's CompID, as fix.cfg's TargetCompID gives it. */
	public static final String COMP_ID = "EXCHANGE";
	/** Suffix of the separate market-data session's SenderCompID; it logs on with this masked password. */
	private static final String MD_SUFFIX = "_MD";
	private static final String MD_PASSWORD = "*****";

	private final Market market;
	private final Map<String, SessionID> sessions = new ConcurrentHashMap<>();
	private final Dispatcher dispatcher = new Dispatcher();
	final ReferenceData referenceData;
	final MarketData marketData;
	final Orders orders;
	final TradeReports tradeReports;
	final Quotes quotes;
	private final Timer timer = new Timer("exchange-timeouts", true);
	private SocketAcceptor acceptor;

	public FixAcceptor(Market market) {
		this.market = market;
		referenceData = new ReferenceData(this, market);
		marketData = new MarketData(this, market);
		orders = new Orders(this, market);
		tradeReports = new TradeReports(this, market);
		quotes = new Quotes(this, market);
		market.addAccountListener(referenceData::accountCreated);
	}

	public void start(int port) throws Exception {
		SessionSettings settings = new SessionSettings();
		settings.setString("ConnectionType", "acceptor");
		settings.setString("BeginString", "FIXT.1.1");
		settings.setString("DefaultApplVerID", "FIX.5.0");
		settings.setString("SenderCompID", COMP_ID);
		settings.setString("TargetCompID", DynamicAcceptorSessionProvider.WILDCARD);
		settings.setString("SocketAcceptAddress", "127.0.0.1");
		settings.setLong("SocketAcceptPort", port);
		settings.setString("StartTime", "00:00:00");
		settings.setString("EndTime", "00:00:00");
		settings.setBool("NonStopSession", true);
		settings.setBool("ResetOnLogon", true);
		settings.setBool("ResetOnLogout", true);
		settings.setBool("ResetOnDisconnect", true);
		settings.setBool("UseDataDictionary", true);
		settings.setString("TransportDataDictionary", "FIXT11.xml");
		settings.setString("AppDataDictionary", "FIX50.xml");
		settings.setLong("HeartBtInt", 30);
		SessionID template = new SessionID("FIXT.1.1", COMP_ID, DynamicAcceptorSessionProvider.WILDCARD);
		settings.set(template, new quickfix.Dictionary());
		settings.setBool(template, "AcceptorTemplate", true);
		MemoryStoreFactory store = new MemoryStoreFactory();
		quickfix.LogFactory logs = new SLF4JLogFactory(settings);
		DefaultMessageFactory messages = new DefaultMessageFactory();
		acceptor = new SocketAcceptor(this, store, settings, logs, messages);
		acceptor.setSessionProvider(new InetSocketAddress("127.0.0.1", port),
				new DynamicAcceptorSessionProvider(settings, template, this, store, logs, messages));
		acceptor.start();
	}

	public void stop() {
		if (acceptor != null) {
			acceptor.stop(true);
		}
	}

	/** The user a session belongs to (the market-data session's belongs to the user it is named after). */
	static String userOf(SessionID id) {
		String sender = id.getTargetCompID();
		return sender.endsWith(MD_SUFFIX) ? sender.substring(0, sender.length() - MD_SUFFIX.length()) : sender;
	}

	/** The day of a date as FIX dates carry it (yyyyMMdd). */
	static String day(Date d) {
		return new SimpleDateFormat("yyyyMMdd").format(d);
	}

	public boolean isLoggedOn(String user) {
		return sessions.containsKey(user);
	}

	java.util.Set<String> getLoggedOnUsers() {
		return sessions.keySet();
	}

	/** Sends to the user's order-routing session; false when the user is not logged on. */
	boolean send(String user, Message message) {
		SessionID id = user == null ? null : sessions.get(user);
		return id != null && send(id, message);
	}

	boolean send(SessionID id, Message message) {
		Session session = Session.lookupSession(id);
		return session != null && session.send(message);
	}

	/** Runs the task after the delay, under the acceptor's lock like the messages. */
	void later(long delay, Runnable task) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (FixAcceptor.this) {
					task.run();
				}
			}
		}, delay);
	}

	/** An ExecutionReport carries the user it is for in DeliverToSubID. */
	boolean sendReport(String user, Message report) {
		report.getHeader().setField(new DeliverToSubID(user));
		return send(user, report);
	}

	@Override
	public void onCreate(SessionID sessionId) {
	}

	@Override
	public void onLogon(SessionID sessionId) {
		if (!sessionId.getTargetCompID().endsWith(MD_SUFFIX)) {
			sessions.put(userOf(sessionId), sessionId);
		}
		log.info("FIX logon " + sessionId);
	}

	@Override
	public void onLogout(SessionID sessionId) {
		sessions.remove(userOf(sessionId), sessionId);
		synchronized (this) {
			marketData.dropSession(sessionId);
			tradeReports.dropSession(sessionId);
		}
		log.info("FIX logout " + sessionId);
	}

	@Override
	public void toAdmin(Message message, SessionID sessionId) {
	}

	/** A Logon is refused (Logout with the reason as Text) unless its Username/Password are a user's. */
	@Override
	public void fromAdmin(Message message, SessionID sessionId) throws FieldNotFound, RejectLogon {
		if (!MsgType.LOGON.equals(message.getHeader().getString(MsgType.FIELD))) {
			return;
		}
		String user = message.isSetField(Username.FIELD) ? message.getString(Username.FIELD) : null;
		String password = message.isSetField(Password.FIELD) ? message.getString(Password.FIELD) : null;
		String sender = sessionId.getTargetCompID();
		if (sender.endsWith(MD_SUFFIX) && MD_PASSWORD.equals(password) && sender.equals(user)) {
			if (!isLoggedOn(userOf(sessionId))) {
				throw new RejectLogon("Market data session without an order routing session");
			}
			return;
		}
		LoginFailure failure = sender.equals(user) ? market.checkLogin(user, password) : LoginFailure.WRONG_USER_OR_PASSWORD;
		if (failure != null) {
			market.setLastRejection(sender, failure.name());
			throw new RejectLogon(failure.name());
		}
		market.setLastRejection(user, null);
	}

	@Override
	public void toApp(Message message, SessionID sessionId) {
	}

	@Override
	public synchronized void fromApp(Message message, SessionID sessionId) throws FieldNotFound, UnsupportedMessageType,
			quickfix.IncorrectTagValue {
		try {
			dispatcher.crack(message, sessionId);
		} catch (UnsupportedMessageType e) {
			BusinessMessageReject reject = new BusinessMessageReject(new RefMsgType(message.getHeader().getString(MsgType.FIELD)),
					new BusinessRejectReason(BusinessRejectReason.UNSUPPORTED_MESSAGE_TYPE));
			reject.set(new Text("Not served by this exchange"));
			send(sessionId, reject);
		}
	}

	/** Change of password: the same check and rules as the web service's. */
	private void changePassword(UserRequest request, SessionID id) throws FieldNotFound {
		String user = userOf(id);
		UserResponse response = new UserResponse(request.getUserRequestID(), new Username(user));
		String current = request.isSetPassword() ? request.getPassword().getValue() : null;
		String next = request.isSetNewPassword() ? request.getNewPassword().getValue() : null;
		String result = market.changePassword(user, current, next);
		response.set(new UserStatus(result == null ? UserStatus.PASSWORD_CHANGED : UserStatus.PASSWORD_INCORRECT));
		response.set(new UserStatusText(result == null ? "Password changed" : result));
		send(id, response);
	}

	/** Sends each message type to the class of its concern. */
	private final class Dispatcher extends quickfix.fix50.MessageCracker {
		@Override
		public void onMessage(UserRequest m, SessionID id) throws FieldNotFound {
			changePassword(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.AccountListRequest m, SessionID id) throws FieldNotFound {
			referenceData.accounts(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.SecurityListRequest m, SessionID id) throws FieldNotFound {
			referenceData.securityList(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.SecurityStatusRequest m, SessionID id) throws FieldNotFound {
			referenceData.securityStatus(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.MarketDataRequest m, SessionID id) throws FieldNotFound {
			marketData.request(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.NewOrderSingle m, SessionID id) throws FieldNotFound {
			if (m.isSetQuoteID()) {
				quotes.accept(m, id);
			} else {
				orders.newOrder(m, userOf(id));
			}
		}

		@Override
		public void onMessage(quickfix.fix50.OrderCancelRequest m, SessionID id) throws FieldNotFound {
			orders.cancel(m, userOf(id));
		}

		@Override
		public void onMessage(quickfix.fix50.OrderCancelReplaceRequest m, SessionID id) throws FieldNotFound {
			orders.replace(m, userOf(id));
		}

		@Override
		public void onMessage(quickfix.fix50.OrderMassCancelRequest m, SessionID id) throws FieldNotFound {
			orders.massCancel(m, userOf(id));
		}

		@Override
		public void onMessage(quickfix.fix50.OrderMassStatusRequest m, SessionID id) throws FieldNotFound {
			orders.massStatus(m, userOf(id));
		}

		@Override
		public void onMessage(quickfix.fix50.TradeCaptureReportRequest m, SessionID id) throws FieldNotFound {
			tradeReports.query(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.RequestForPositions m, SessionID id) throws FieldNotFound {
			tradeReports.positions(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.AllocationInstruction m, SessionID id) throws FieldNotFound {
			tradeReports.allocation(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.Confirmation_Ack m, SessionID id) throws FieldNotFound {
			tradeReports.giveUpAnswer(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.TradeCaptureReport m, SessionID id) throws FieldNotFound {
			tradeReports.report(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.TradeCaptureReportAck m, SessionID id) throws FieldNotFound {
			tradeReports.blockTradeAnswer(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.QuoteRequest m, SessionID id) throws FieldNotFound {
			quotes.request(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.Quote m, SessionID id) throws FieldNotFound {
			quotes.quote(m, id);
		}

		@Override
		public void onMessage(quickfix.fix50.QuoteResponse m, SessionID id) throws FieldNotFound {
			quotes.decline(m, id);
		}
	}
}
