/*
 * Reads typed values out of a FIX 5.0 ExecutionReport for the order-handling code. A caller takes
 * the per-thread reader from getInstance, binds one message with wrap, then calls any number of
 * getters, all of which read that bound message. Most getters check whether their field is
 * present, copy it into a cached field object owned by this reader and return its value. When the
 * field is missing they fall back to a fixed default: null, a blank char, or a domain default.
 * Because the reader and its cached fields belong to one thread, a message wrapped on one thread
 * is never seen by another.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.field.Account;
import quickfix.field.AvgPx;
import quickfix.field.ClOrdID;
import quickfix.field.CumQty;
import quickfix.field.DeliverToSubID;
import quickfix.field.DisplayQty;
import quickfix.field.ExecID;
import quickfix.field.ExecInst;
import quickfix.field.ExecType;
import quickfix.field.ExpireDate;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.LeavesQty;
import quickfix.field.MassStatusReqID;
import quickfix.field.OrdStatus;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PartyIDSource;
import quickfix.field.Price;
import quickfix.field.SecondaryOrderID;
import quickfix.field.SecurityExchange;
import quickfix.field.SendingTime;
import quickfix.field.Side;
import quickfix.field.StopPx;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.field.TimeInForce;
import quickfix.field.TotNumReports;
import quickfix.field.TradingSessionID;
import quickfix.field.TransactTime;
import quickfix.fix50.ExecutionReport;

public class ExecutionReportReader {
	private static final Log log = LogFactory
			.getLog(ExecutionReportReader.class);

	/**
	 * SimpleDateFormat keeps parse state and is not safe to share between threads, so each thread
	 * gets its own yyyyMMdd parser, which parseExpireDate uses.
	 */
	private static ThreadLocal<SimpleDateFormat> SETTL_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyyMMdd");
		}
	};

	private static SimpleDateFormat getSettleDateFormat() {
		return SETTL_DATE_FORMAT.get();
	}

	/**
	 * There is one reader per thread because wrap replaces msg. A shared instance would let one
	 * thread's wrap change what another thread's getters read, and two threads would overwrite the
	 * same cached field objects at once.
	 */
	private static ThreadLocal<ExecutionReportReader> instance = new ThreadLocal<ExecutionReportReader>() {
		protected ExecutionReportReader initialValue() {
			return new ExecutionReportReader();
		}
	};

	public static ExecutionReportReader getInstance() {
		return instance.get();
	}

	/**
	 * This is the message bound by wrap, and every getter dereferences it. A getter called before
	 * the first wrap on a thread therefore throws NullPointerException. The message stays bound
	 * until the next wrap.
	 */
	private ExecutionReport msg;

	/*
	 * Fields cache.
	 */
	private Account accountField = new Account();
	/**
	 * msg.get(field) fills the field object passed in and returns it. These instances, and the
	 * Account field above, are therefore reused across calls and across wraps instead of
	 * allocating one per read. Each getter extracts its value before any later read can overwrite
	 * the object.
	 */
	private AvgPx avgPxField = new AvgPx();
	private ClOrdID clOrdIDField = new ClOrdID();
	private CumQty cumQtyField = new CumQty();
	private DeliverToSubID deliverToSubIDField = new DeliverToSubID();
	private DisplayQty displayQtyField = new DisplayQty();
	private ExecID execIDField = new ExecID();
	private ExecInst execInstField = new ExecInst();
	private ExecType execTypeField = new ExecType();
	private ExpireDate expireDateField = new ExpireDate();
	private LastPx lastPxField = new LastPx();
	private LastQty lastQtyField = new LastQty();
	private LeavesQty leavesQtyField = new LeavesQty();
	private MassStatusReqID massStatusReqIDField = new MassStatusReqID();
	private OrderID orderIDField = new OrderID();
	private OrderQty orderQtyField = new OrderQty();
	private OrdStatus ordStatusField = new OrdStatus();
	private OrdType ordTypeField = new OrdType();
	private OrigClOrdID origClOrdIDField = new OrigClOrdID();
	private Price priceField = new Price();
	private SecondaryOrderID secondaryOrderIDField = new SecondaryOrderID();
	private SecurityExchange securityExchangeField = new SecurityExchange();
	private SendingTime sendingTimeField = new SendingTime();
	private Side sideField = new Side();
	private StopPx stopPxField = new StopPx();
	private Symbol symbolField = new Symbol();
	private Text textField = new Text();
	private TimeInForce timeInForceField = new TimeInForce();
	private TotNumReports totNumReportsField = new TotNumReports();
	private TradingSessionID tradingSessionIDField = new TradingSessionID();
	private TransactTime transactTimeField = new TransactTime();

	/**
	 * This call must come before any getter. Only the reference is stored, so later changes to the
	 * message object are seen by the getters.
	 */
	public void wrap(ExecutionReport msg) {
		this.msg = msg;
	}

	/*
	 * NoPartyIDs
	 */
	public String getOrigUser() {
		// Walks the NoPartyIDs repeating group, whose entries QuickFIX/J numbers from 1, hence i +
		// 1. It returns the PartyID of the first entry whose PartyIDSource is the proprietary
		// custom code. It returns null when the count is zero or no entry matches. It also returns
		// null when the count or an entry's source is missing, because FieldNotFound ends the
		// whole search.
		try {

			ExecutionReport.NoPartyIDs group;
			int ids = msg.getNoPartyIDs().getObject();
			for (int i = 0; i < ids; i++) {
				group = new ExecutionReport.NoPartyIDs();
				msg.getGroup(i + 1, group);
				if (group.getPartyIDSource().getObject()
						.equals(PartyIDSource.PROPRIETARY_CUSTOM_CODE)) {
					return group.getPartyID().getValue();
				}
			}
			return null;

		} catch (FieldNotFound fieldNotFound) {
			return null;
		}
	}

	/*
	 * NoContraBroker
	 */
	public String getContraBroker() {
		// Returns the ContraBroker of the first NoContraBrokers entry only, because the loop body
		// returns on its first pass. A zero count falls through to null, and a missing count is
		// caught and also gives null.
		try {

			ExecutionReport.NoContraBrokers group;
			int ids = msg.getNoContraBrokers().getObject();
			for (int i = 0; i < ids; i++) {
				group = new ExecutionReport.NoContraBrokers();
				msg.getGroup(i + 1, group);
				return group.getContraBroker().getObject();
			}

		} catch (FieldNotFound fieldNotFound) {
			return null;
		}
		return null;
	}

	public char getExecType() {
		// A blank char is returned when ExecType is absent. getOrdStatus and getSide use the same
		// sentinel for their fields.
		char execTypeChar = ' ';
		try {
			if (msg.isSetExecType()) {
				execTypeChar = msg.get(execTypeField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return execTypeChar;
	}

	public char getOrdStatus() {
		char ordStatusChar = ' ';
		try {
			if (msg.isSetOrdStatus()) {
				ordStatusChar = msg.get(ordStatusField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return ordStatusChar;

	}

	/**
	 * The BigDecimal getters return null for an absent field rather than zero, so a missing price
	 * or quantity stays distinct from a real zero.
	 */
	public BigDecimal getAvgPx() {
		BigDecimal result = null;
		try {
			if (msg.isSetAvgPx()) {
				result = msg.get(avgPxField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public BigDecimal getPrice() {
		BigDecimal result = null;
		try {
			if (msg.isSetPrice()) {
				result = msg.get(priceField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public BigDecimal getStopPx() {
		BigDecimal result = null;
		try {
			if (msg.isSetStopPx()) {
				result = msg.get(stopPxField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public BigDecimal getCumQty() {
		BigDecimal result = null;
		try {
			if (msg.isSetCumQty()) {
				result = msg.get(cumQtyField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public BigDecimal getDisplayQty() {
		BigDecimal result = null;
		try {
			if (msg.isSetDisplayQty()) {
				result = msg.get(displayQtyField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public BigDecimal getLastPx() {
		BigDecimal result = null;
		try {
			if (msg.isSetLastPx()) {
				result = msg.get(lastPxField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public char getSide() {
		char result = ' ';
		try {
			if (msg.isSetSide()) {
				result = msg.get(sideField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public char getTimeInForce() {
		// An absent TimeInForce is read as the FIX code of the DAY enum value, not as a blank char
		// like the other char getters.
		char result = TIF.DAY.getFixValue();
		try {
			if (msg.isSetTimeInForce()) {
				result = msg.get(timeInForceField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getSymbol() {
		String result = null;
		try {
			if (msg.isSetSymbol()) {
				result = msg.get(symbolField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getPid() {
		// The product id is the Symbol field itself, so the two getters return the same value.
		return getSymbol();
	}

	public String getExecId() {
		// A missing ExecID yields "-1", so this getter returns a non-null string as long as the
		// message has no ExecID field set to null.
		String result = "-1";
		try {
			if (msg.isSetExecID()) {
				result = msg.get(execIDField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getExecInst() {
		// A missing ExecInst yields an empty string instead of null.
		String result = "";
		try {
			if (msg.isSetExecInst()) {
				result = msg.get(execInstField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getClOrdID() {
		String result = null;
		try {
			if (msg.isSetClOrdID()) {
				result = msg.get(clOrdIDField).getValue();
			}
		} catch (FieldNotFound e) {
			// Unlike the other getters, this one logs a FieldNotFound only at debug level.
			log.debug(e);
		}
		return result;
	}

	public long getExpireDate() {
		// There is no presence check here. An absent ExpireDate raises FieldNotFound, which is
		// logged as an error and leaves the result at 0. An unparsable value ends the same way.
		long expDateLong = 0;
		try {
			String expDateStr = msg.get(expireDateField).getValue();
			expDateLong = this.parseExpireDate(expDateStr);
		} catch (ParseException | FieldNotFound e) {
			log.error("", e);
		}
		return expDateLong;
	}

	public long parseExpireDate(String expireDateStr) throws ParseException {
		// Parses an eight-digit year-month-day string with this thread's formatter. The result, in
		// epoch milliseconds, is midnight of that day in the JVM's default time zone.
		// SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over into
		// the next period instead of failing.
		SimpleDateFormat format = getSettleDateFormat();
		Date date = format.parse(expireDateStr);
		return date.getTime();
	}

	public String getOrderID() {
		String result = null;
		try {
			if (msg.isSetOrderID()) {
				result = msg.get(orderIDField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getSecondaryOrderID() {
		String result = null;
		try {
			if (msg.isSetSecondaryOrderID()) {
				result = msg.get(secondaryOrderIDField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getOrigClOrdID() {
		String result = null;
		try {
			if (msg.isSetOrigClOrdID()) {
				result = msg.get(origClOrdIDField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getSecurityExchange() {
		String result = null;
		try {
			if (msg.isSetSecurityExchange()) {
				result = msg.get(securityExchangeField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getMassStatusReqID() {
		String result = null;
		try {
			if (msg.isSetMassStatusReqID()) {
				result = msg.get(massStatusReqIDField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public Integer getTotNumReports() {
		Integer result = null;
		try {
			if (msg.isSetTotNumReports()) {
				result = msg.get(totNumReportsField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public Date getTransactTime() {
		Date result = null;
		try {
			if (msg.isSetTransactTime()) {
				result = msg.get(transactTimeField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public Date getSendingTime() {
		Date sendingTime = null;
		try {
			// SendingTime sits in the standard header, not the body, so it is read through
			// getHeader with the cached field.
			if (msg.getHeader().isSetField(sendingTimeField)) {
				sendingTime = msg.getHeader().getField(sendingTimeField)
						.getValue();
			}

		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return sendingTime;
	}

	public char getOrdType() {
		// An absent OrdType is read as a limit order.
		char result = OrdType.LIMIT;
		try {
			if (msg.isSetOrdType()) {
				result = msg.get(ordTypeField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getTradingSessionId() {
		String result = null;
		try {
			if (msg.isSetTradingSessionID()) {
				result = msg.get(tradingSessionIDField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getDeliverToSubID() {
		String result = null;
		try {
			// DeliverToSubID is also a header field, so it is read through getHeader like
			// SendingTime.
			if (msg.getHeader().isSetField(deliverToSubIDField)) {
				result = msg.getHeader().getField(deliverToSubIDField)
						.getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getAccount() {
		String result = null;
		try {
			if (msg.isSetAccount()) {
				result = msg.get(accountField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public String getText() {
		String result = null;
		try {
			// When Text is absent, the localized order-rejected message is returned instead.
			// Callers therefore get a displayable reason even when a rejection carries no text.
			result = msg.isSetText() ? msg.get(textField).getValue() : Lang
					.instance().getLocalString(I18N.error_orderRejected);
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public BigDecimal getLastQty() {
		BigDecimal result = null;
		try {
			if (msg.isSetLastQty()) {
				result = msg.get(lastQtyField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public BigDecimal getLeavesQty() {
		BigDecimal result = null;
		try {
			if (msg.isSetLeavesQty()) {
				result = msg.get(leavesQtyField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

	public BigDecimal getOrderQty() {
		BigDecimal result = null;
		try {
			if (msg.isSetOrderQty()) {
				result = msg.get(orderQtyField).getValue();
			}
		} catch (FieldNotFound e) {
			log.error("", e);
		}
		return result;
	}

}
