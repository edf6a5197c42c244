/*
 * Holds the details of one reported trade: buy and sell sides and users, trade, report, order and
 * request ids, exchange and a cancellation status, on top of the product data it inherits. Two
 * quotes are equal when their id and last-traded time match. compareTo orders by last-traded time
 * alone, while the static compare puts the most recently updated first and breaks ties by trade
 * id, exchange and an operation code. getOperationString builds that code from the sides, the
 * request id and the status, and toString and printList show it.
 */
package com.norvidor.client.arch.common.product;

import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Quote extends AbstractProduct implements Comparable<Quote> {

	private static final Log log = LogFactory.getLog(Quote.class);
	
	public static final String PATTERN_DATE = "yyyyMMddHHmmssSSS";
	/**
	 * Formatter with the quote date pattern.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATE);
	/**
	 * A non-empty side value marks that side as present in the operation code.
	 */
	private String buySide;
	private String sellSide;
	private String buySideUser;
	private String sellSideUser;
	private String lasTimeUpd;
	private String trdType;
	private String contraBroker;
	/**
	 * isCancelled checks only for CANCELLED; setCancelled writes CANCELLED or ACTIVE.
	 */
	private OperationStatus operationStatus;
	private String tradeReportId;
	private String tradeId;
	private Integer tradeReportType;
	private String securityExchange;
	private String orderId;
	private String requestId;
	private String comment;
	private boolean enclosure;
	private boolean cpx;

	
	/**
	 * Pieces that getOperationString joins into the operation code.
	 */
	private final String BUY_OP = "B";
	private final String SELL_OP = "S";
	private final String BUY_SELL = "BS";
	private final String CANCELLED = "C";
		
	public Quote() {
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	
	/**
	 * Gives BS only when both sides are non-empty and TradeReportRequestIdUtil treats requestId as
	 * a trades-by-user request. Otherwise a non-empty buy side wins, giving B even when a sell
	 * side is also set, then S, then an empty string. Cancelled quotes get a space and C appended,
	 * so a cancelled buy reads B C.
	 */
	private String getOperationString() {
		String result = "";
		if (getBuySide() != null && !getBuySide().isEmpty() && getSellSide() != null && !getSellSide().isEmpty() && TradeReportRequestIdUtil.getInstance().isIdForTradesByUser(requestId)) {
			result = BUY_SELL;
		} else if (getBuySide() != null && !getBuySide().isEmpty()) {
			result = BUY_OP;
		} else if (getSellSide() != null && !getSellSide().isEmpty()) {
			result = SELL_OP;
		}
		if (isCancelled()) {
			result += " " + CANCELLED;
		}
		return result;
	}

	/**
	 * Copies only the id and the price and size decimal places; this class's own fields stay null
	 * or false.
	 */
	public Quote(IProduct product) {
		this.setId(product.getId());
		this.setCantDecimalesPrice(product.getPriceDecimalPlaces());
		this.setCantDecimalesSize(product.getSizeDecimalPlaces());
	}

	public Quote(String symbol) {
		setId(symbol);
	}

	@Override
	public String toString() {
		return toShortString();
	}

	
	/**
	 * Needs a non-null last-traded time, because it is unboxed to build the date.
	 */
	public String toShortString() {
		return "[" + new SimpleDateFormat(PATTERN_DATE).format(new Date(getLastTimeTraded().longValue())) + ", " + getId() + ", " + getSecurityExchange() + ", " + getBuySide() + "/" + getSellSide() + ", "+ getOperationString() + ", tradeId=" + getTradeId() + ", " +  getLastSize() + "@" +getLastPrice()+"]"; 
	}
	
	/**
	 * Emits a header line and then one short line per quote, each ending in the platform line
	 * separator; an empty list gives only the header.
	 */
	public static String printList(List<Quote> quotes) {
		String result = "Quote List :" + System.lineSeparator();
		for (Quote quote : quotes) {
			result = result + quote.toShortString() + System.lineSeparator();

		}
		return result; 
	}

	
	
	public String getBuySide() {
		return buySide;
	}

	public void setBuySide(String buySide) {
		this.buySide = buySide;
	}

	public String getSellSide() {
		return sellSide;
	}

	public void setSellSide(String sellSide) {
		this.sellSide = sellSide;
	}

	public OperationStatus getOperationStatus() {
		return operationStatus;
	}

	public void setOperationStatus(OperationStatus operationStatus) {
		this.operationStatus = operationStatus;
	}

	

	public boolean isCancelled() {
		return getOperationStatus() == OperationStatus.CANCELLED;
	}

	/**
	 * Passing false sets ACTIVE, which replaces any earlier status, not only a cancellation.
	 */
	public void setCancelled(boolean value) {
		setOperationStatus(value ? OperationStatus.CANCELLED : OperationStatus.ACTIVE);
	}

	public String getBuySideUser() {
		return buySideUser;
	}

	public void setBuySideUser(String buySideUser) {
		this.buySideUser = buySideUser;
	}

	public String getSellSideUser() {
		return sellSideUser;
	}

	public void setSellSideUser(String sellSideUser) {
		this.sellSideUser = sellSideUser;
	}

	public String getLasTimeUpd() {
		return lasTimeUpd;
	}

	public void setLasTimeUpd(String lasTimeUpd) {
		this.lasTimeUpd = lasTimeUpd;
	}

	/**
	 * Compares only the id and the last-traded time. Any exception, such as a null id on the other
	 * quote, is logged and counts as not equal.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (!(o instanceof Quote)) {
				return false;
			}
			return ((Quote) o).getId().equals(getId()) && Objects.equals(((Quote) o).getLastTimeTraded(), getLastTimeTraded());
		} catch (Exception e) {
			log.error("", e);
			return false;
		}
	}

	public int hashcode() {
		return getDateFor(getLastTimeTraded()).hashCode();
	}

	/**
	 * Hashes only the last-traded time, which equal quotes share, so it stays consistent with
	 * equals; a null time hashes to 0.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(getLastTimeTraded());
	}

	private Date getDateFor(long time) {
		return new Date(time);
	}

	/**
	 * Orders oldest first by last-traded time and ignores the id, so unequal quotes traded in the
	 * same millisecond compare as 0. Both times must be non-null, because only ClassCastException
	 * is caught.
	 */
	@Override
	public int compareTo(Quote otra) {
		try {			
			Date thisDate = new Date((getLastTimeTraded().longValue()));
			Date otraDate = new Date((otra.getLastTimeTraded().longValue()));			
			return thisDate.compareTo(otraDate);
			
		} catch (ClassCastException cce) {
			return 0;
		}
	}

	public String getTrdType() {
		return trdType;
	}

	public void setTrdType(String trdType) {
		this.trdType = trdType;
	}

	@Override
	public Map<ProductProperty, Object> getProperties() {
		return getWritableProperties();
	}

	public void setContraBroker(String contraBroker) {
		this.contraBroker = contraBroker;
	}

	public String getContraBroker() {
		return contraBroker;
	}

	public String getTradeId() {
		return tradeId;
	}

	public String getTradeReportId() {
		return tradeReportId;
	}

	public void setTradeReportId(String tradeReportId) {
		this.tradeReportId = tradeReportId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public Integer getTradeReportType() {
		return tradeReportType;
	}

	public void setTradeReportType(Integer tradeReportType) {
		this.tradeReportType = tradeReportType;
	}

	public String getSecurityExchange() {
		return securityExchange;
	}

	public void setSecurityExchange(String securityExchange) {
		this.securityExchange = securityExchange;
	}
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Compares the quotes to see which one was more recent
	 * 
	 * @param quote1
	 * @param quote2
	 * @return a negative integer if quote1 sorts first (more recent), zero, or
	 *         a positive integer if quote2 sorts first
	 * 
	 */
	public static int compare( Quote quote1, Quote quote2 ) 
	{
		// Returns -1 when quote1 is newer by last-updated time. On a tie, the larger numeric trade
		// id comes first, so ids 12 and 9 give -1. Then exchanges compare alphabetically, then
		// operation codes. A trade id that is not an int, or a null exchange, ends in the catch.
		try {
			// last updated
			long date1 = quote1.getLastTimeUpdated();
			long date2 = quote2.getLastTimeUpdated();
			if (date1 > date2) {
				return -1;
			} else if (date1 < date2) {
				return 1;
			}
	
			// trade id , assumption is that is an increasing number, the greater the latter the later.
			int tradeId1 = Integer.parseInt(quote1.getTradeId());
			int tradeId2 = Integer.parseInt(quote2.getTradeId());
			if (tradeId1 > tradeId2) {
				return -1;
			} else if (tradeId1 < tradeId2) {
				return 1;
			}
			
			// security exchange
			String ex1 = quote1.getSecurityExchange();
			String ex2 = quote2.getSecurityExchange();
			int exComp = ex1.compareTo(ex2);
			if (exComp != 0) {
				return exComp;
			}

			return quote1.getOperationString().compareTo(quote2.getOperationString());
		} catch (Exception e) {
			log.warn("",e );
			// the ordering cannot be determined, so treat them as equal
			return 0;
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isEnclosure() {
		return enclosure;
	}

	public void setEnclosure(boolean enclosure) {
		this.enclosure = enclosure;
	}

	public boolean isCpx() {
		return cpx;
	}

	public void setCpx(boolean cpx) {
		this.cpx = cpx;
	}


	
}
