/*
 * Holds the full state of one quote request: a fixed product, size, account and event stamp, the
 * client and server IDs, a RequestStatus and RequestAction, and the attached result, own entry,
 * fills and accepts. Callers move it along through setters. Predicates such as isInProgress,
 * canBeQuoted, hasActiveQuotes and isExpired combine the request status with the separately held
 * ResultStatus. setQuoteResult links the result back to this request, so
 * QuoteResult.acceptContribution can store its accept here.
 */
package com.norvidor.client.arch.quotes;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.product.IProduct;

import java.util.Date;

/**
 * 
 * Represents a game request, with all corresponding state. This is the ONLY class to represent any game. All other (like
 * {@link com.norvidor.client.arch.quotes.QuoteResult} data struct class, there are no inheritances or lifecyle and states.
 * All lifecycle and statuses are defined by combining the status fields Here and in the corresponding subobject if any.
 */
public class QuoteRequest implements Comparable<QuoteRequest> {

	/**
	 * Number of trailing characters that clipQuoteReqID keeps.
	 */
	private static final int REQ_ID_CLIP = 8;
	
	private final Date stamp;
	private final IProduct product;
	private final Size size;
	private final String account;
	/**
	 * Both IDs are non-final and can be replaced after construction, for example once the server
	 * assigns its ID.
	 */
	private String quoteReqID;
	private String quoteReqServerID;
	private Date expireTime;
	private RequestStatus status;
	private RequestAction action;
	/**
	 * Stays null until setQuoteResult is called; the predicates check for null before using it.
	 */
	private QuoteResult quoteResult;

	private QuoteEntry myQuoteEntry;
	private String errorMessage;

	// status of the result, kept apart from the request status
	private ResultStatus resultStatus;

	/**
	 * Two separate fills: one for the quote side and one for the quoted order.
	 */
	private Fill quoteFill;
	private Fill quotedOrderFill;

	/**
	 * Own and other side's accepts are kept apart; getQuoteAccept prefers the own one.
	 */
	private QuoteAccept myQuoteAccept;
	private QuoteAccept otherQuoteAccept;

	public QuoteRequest(String quoteReqID, String quoteReqServerID, IProduct p, Size size,
	        String account, Date expires, RequestAction action, Date eventDate) {
		super();
		this.quoteReqID = quoteReqID;
		this.quoteReqServerID = quoteReqServerID;
		this.stamp = eventDate;
		this.product = p;
		this.size = size;
		this.account = account;
		this.expireTime = expires;
		// Every request starts as GENERATED. resultStatus stays null until it is set, so
		// comparisons with ACTIVE fail before then.
		this.status = RequestStatus.GENERATED;
		this.action = action;
	}

	public Fill getQuoteFill() {
		return quoteFill;
	}

	public void setQuoteFill(Fill myQuoteEntryFill) {
		this.quoteFill = myQuoteEntryFill;
	}

	public Fill getQuotedOrderFill() {
		return quotedOrderFill;
	}

	public void setQuotedOrderFill(Fill quotedOrderFill) {
		this.quotedOrderFill = quotedOrderFill;
	}

	/**
	 * Keeps the last 8 characters in parentheses; for example, "REQ-000123456789" gives
	 * "(23456789)". An ID shorter than 8 characters throws StringIndexOutOfBoundsException, and
	 * null throws NullPointerException.
	 */
	public static String clipQuoteReqID(String quoteReqID) {
		return "(" + quoteReqID.substring(quoteReqID.length() - REQ_ID_CLIP) + ")";
	}

	/**
	 * Maps a missing server ID to an empty string for display.
	 */
	public static String formatServerID(String serverID) {
		return serverID == null ? "" : serverID;
	}

	public boolean sent() {
		return action == RequestAction.SENT;
	}

	public boolean received() {
		return action == RequestAction.RECEIVED;
	}

	public boolean notified() {
		return action == RequestAction.NOTIFIED;
	}

	public String getQuoteReqID() {
		return quoteReqID;
	}

	public void setQuoteReqID(String quoteReqID) {
		this.quoteReqID = quoteReqID;
	}

	public String getQuoteReqServerID() {
		return quoteReqServerID;
	}

	public void setQuoteReqServerID(String quoteReqServerID) {
		this.quoteReqServerID = quoteReqServerID;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	public Date getStamp() {
		return stamp;
	}

	public IProduct getProduct() {
		return product;
	}

	public Size getSize() {
		return size;
	}

	public String getAccount() {
		return account;
	}

	public RequestStatus getStatus() {
		return status;
	}

	public void setStatus(RequestStatus status) {
		this.status = status;
	}

	public RequestAction getAction() {
		return action;
	}

	public void setAction(RequestAction action) {
		this.action = action;
	}

	public QuoteResult getQuoteResult() {
		return quoteResult;
	}

	/**
	 * True only if a result is attached and it already holds all four contribution types.
	 */
	public boolean hasResult() {
		return quoteResult != null && quoteResult.isAvailable();
	}

	/**
	 * 
	 * @param quoteResult
	 *            A new Result to attach to this Request. This request is also set as the result's parent, so a
	 *            {@link com.norvidor.client.arch.quotes.QuoteResult} is never orphan.
	 */
	public void setQuoteResult(QuoteResult quoteResult) {
		// The field is assigned before setParent, so a null argument is stored and then throws
		// NullPointerException.
		this.quoteResult = quoteResult;
		quoteResult.setParent(this);
	}

	/**
	 * Shortcut used by {@link #getQuoteAccept()}
	 */
	public boolean isMyAccept() {
		return myQuoteAccept != null;
	}
	
	
	/**
	 * Returns the own accept if there is one, otherwise the other side's accept.
	 */
	public QuoteAccept getQuoteAccept() {
		return isMyAccept() ? getMyQuoteAccept() : getOtherQuoteAccept();
	}

	public QuoteEntry getMyQuoteEntry() {
		return myQuoteEntry;
	}

	public boolean hasActiveQuoteEntry() {
		return getMyQuoteEntry() != null && getMyQuoteEntry().getStatus() == EntryStatus.ACTIVE;
	}

	public boolean hasRejectedQuoteEntry() {
		return getMyQuoteEntry() != null && getMyQuoteEntry().getStatus() == EntryStatus.REJECTED;
	}

	public boolean hasQuoteEntry() {
		return getMyQuoteEntry() != null;
	}

	public void setMyQuoteEntry(QuoteEntry myQuoteEntry) {
		this.myQuoteEntry = myQuoteEntry;
	}

	/**
	 * If either stamp is null, the exception is caught and the requests compare as equal.
	 */
	@Override
	public int compareTo(QuoteRequest o) {
		try {
			return getStamp().compareTo(o.getStamp());
		} catch (Throwable e) {
			// TODO: back and forth, compare better than this.
			return 0;
		}
	}

	/**
	 * True while the request is generated, acknowledged, or quoted with an active result.
	 */
	public boolean isInProgress() {
		// QUOTED counts only with a result attached and result status ACTIVE; for example, QUOTED
		// with an ACTIONED result status returns false.
		if(status == RequestStatus.GENERATED 
				|| status == RequestStatus.ACKED 
				|| (status == RequestStatus.QUOTED && quoteResult != null 
				&& getResultStatus() == ResultStatus.ACTIVE)) {
			return true;
		}
		return false;
	}

	/**
	 * Only acknowledged requests received from another side qualify; a SENT request in ACKED
	 * returns false.
	 */
	public boolean canBeQuoted() {
		return status == RequestStatus.ACKED && getAction() == RequestAction.RECEIVED;
	}

	/**
	 * Same as the QUOTED branch of isInProgress.
	 */
	public boolean hasActiveQuotes() {
		if (status == RequestStatus.QUOTED && quoteResult != null 
				&& getResultStatus() == ResultStatus.ACTIVE) {
			return true;
		}
		return false;
	}

	public String getErrorMessage() {
	    return errorMessage;
    }

	public void setErrorMessage(String errorMessage) {
	    this.errorMessage = errorMessage;
    }

	@Override
    public String toString() {
	    return "QuoteRequest [stamp=" + stamp + ", product=" + product + ", size=" + size + ", account=" + account + ", quoteReqID="
	            + quoteReqID + ", quoteReqServerID=" + quoteReqServerID + ", expireTime=" + expireTime + ", status=" + status + ", action="
	            + action + ", quoteResult=" + quoteResult + ", myQuoteEntry=" + myQuoteEntry + ", errorMessage=" + errorMessage + ", quoteFill="
	            + quoteFill + ", quotedOrderFill=" + quotedOrderFill + ", myQuoteAccept=" + myQuoteAccept + ", otherQuoteAccept="
	            + otherQuoteAccept + ", resultStatus=" + resultStatus + "]";
    }

	public QuoteAccept getMyQuoteAccept() {
		return myQuoteAccept;
	}

	public void setMyQuoteAccept(QuoteAccept myQuoteAccept) {
		this.myQuoteAccept = myQuoteAccept;
	}

	public QuoteAccept getOtherQuoteAccept() {
		return otherQuoteAccept;
	}

	public void setOtherQuoteAccept(QuoteAccept otherQuoteAccept) {
		this.otherQuoteAccept = otherQuoteAccept;
	}

	public ResultStatus getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(ResultStatus resultStatus) {
		this.resultStatus = resultStatus;
	}

	/**
	 * Either status can mark expiry; for example, a QUOTED request whose result status is EXPIRED
	 * returns true.
	 */
	public boolean isExpired() {
		return getStatus() == RequestStatus.EXPIRED || getResultStatus() == ResultStatus.EXPIRED;
	}
	
}
