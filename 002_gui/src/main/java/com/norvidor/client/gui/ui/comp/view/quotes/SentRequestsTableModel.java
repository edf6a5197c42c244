/*
 * Turns each row's `QuoteRequest` into the cells of the sent-requests table, one branch per
 * `SentRequestsColumn`. Status, reason and chosen option are all worked out from the same
 * `SentFlowStatus.get(request)` flow state. Price columns show "price x size", or "-" when there
 * is no result or the quantity is zero. While a request has active quotes, `showTickUpdates` is
 * true and `fireTickUpdates` refreshes only the remaining-time cell, which the panel's bar
 * renderer draws.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.SentFlowStatus;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.math.BigDecimal;
import java.util.Date;

public class SentRequestsTableModel extends QuoteRequestsTableModel {
	/**
	 * These texts are looked up in `Lang` when the model is built, so later language changes do
	 * not reach them.
	 */
	public final String REASON_NO_QUOTES_RECEIVED = Lang.instance().getLocalString(I18N.quotes_sentRequest_reason_notQuoted);
	public final String REASON_EXPIRED_QUOTES = Lang.instance().getLocalString(I18N.quotes_sentRequest_reason_timedOut);
	public static final int TIMER_PERIOD = 1000;
	
	@Override
	public int getColumnCount() {
		return SentRequestsColumn.values().length;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// The time column reports `Date` and quantity reports `Size`, so the table can pick
		// matching renderers. Any index outside the enum falls back to `Object`.
		if (col == SentRequestsColumn.TIME.ordinal()) {
			return Date.class;
		} else if (col == SentRequestsColumn.REMAINING_TIME.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.QUOTE_REQ_SERVER_ID.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.PRODUCT.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.ACCOUNT.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.QUANTITY.ordinal()) {
			return Size.class;
		} else if (col == SentRequestsColumn.STATUS.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.REASON.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.BB.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.BO.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.WB.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.WO.ordinal()) {
			return String.class;
		} else if (col == SentRequestsColumn.CHOSEN_OPTION.ordinal()) {
			return String.class;
		} else {
			return Object.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		QuoteRequestRecord record = getQuoteRequestRecord(row);
		
		// A row with no record is treated as a caller error, and the message includes the current
		// row count for diagnosis.
		if (record == null) {
			throw new IllegalArgumentException("Invalid row: " + row + " (table size is " + getRowCount() + ")");
		} else{ 
			
			
			if (col == SentRequestsColumn.TIME.ordinal()) { 
				
				return record.getQuoteRequest().getStamp();
				
			} else if (col == SentRequestsColumn.REMAINING_TIME.ordinal()) { 
				
				// The remaining-time cell has no value of its own, because the bar renderer reads
				// the request directly.
				return "";
				
			} else if (col == SentRequestsColumn.QUOTE_REQ_SERVER_ID.ordinal()) { 
				
				return QuoteRequest.formatServerID(record.getQuoteRequest().getQuoteReqServerID());
				
			} else if (col == SentRequestsColumn.PRODUCT.ordinal()) { 
				
				return record.getQuoteRequest().getProduct().getId();
				
			} else if (col == SentRequestsColumn.ACCOUNT.ordinal()) { 
				
				return record.getQuoteRequest().getAccount();
				
			} else if (col == SentRequestsColumn.QUANTITY.ordinal()) { 
				
				return record.getQuoteRequest().getSize();
				
			} else if (col == SentRequestsColumn.STATUS.ordinal()) { 
				
				return getStatus(record.getQuoteRequest());
				
			} else if (col == SentRequestsColumn.REASON.ordinal()) { // Reason
				
				return getReason(record.getQuoteRequest());
				
			} else if (col == SentRequestsColumn.BB.ordinal()) { // BEST_BID
				
				return getBestPrice(record.getQuoteRequest(), QuoteContribType.BB);
				
			} else if (col == SentRequestsColumn.BO.ordinal()) { // BEST_OFFER
				
				return getBestPrice(record.getQuoteRequest(), QuoteContribType.BO);
				
			} else if (col == SentRequestsColumn.WB.ordinal()) { // WAP_BID
				
				return getWapPrice(record.getQuoteRequest(), QuoteContribType.WB);
				
			} else if (col == SentRequestsColumn.WO.ordinal()) { // WAP_OFFER
				
				return getWapPrice(record.getQuoteRequest(), QuoteContribType.WO);
				
			} else if (col == SentRequestsColumn.CHOSEN_OPTION.ordinal()) { 

				return getChosenOption(record.getQuoteRequest());
				
			} else { 
				
				// Any column index with no matching enum constant also throws.
				throw new IllegalArgumentException("Invalid col: " + col);
				
			}
		}
	}

	private String getBestPrice(final QuoteRequest request, final QuoteContribType type) {
		
		// Without a result the cell shows "-", and the contribution is never looked up.
		if (request.hasResult()) {
			QuoteContribution contrib = request.getQuoteResult().getContribution(type);
			
			return 
				contrib.getSize().getQty().compareTo(BigDecimal.ZERO) == 0 ? "-"  :  formatPriceSize(contrib.getPrice(), contrib.getSize());
		}else {
			return "-";
		}
		
	}
	
	private String getWapPrice(final QuoteRequest request, final QuoteContribType type) {
		
		if (request.hasResult()) {
			QuoteContribution contrib = request.getQuoteResult().getContribution(type);
			
			return 
				contrib.getSize().getQty().compareTo(BigDecimal.ZERO) == 0 ? "-"  :  formatPriceSize(contrib.getPrice(), contrib.getSize());
		}else {
			return "-";
		}
		
	}
		
	
	private String getStatus(QuoteRequest request) {
		SentFlowStatus flowStatus = SentFlowStatus.get(request);
		SentRequestStatus result = null;
		
		// Both `QUOTING_CLOSED_EXPIRED_RESULT` and `QUOTING_CLOSED_NO_RESULT` show as `EXPIRED`,
		// and `getReason` tells them apart. Flow states with no case of their own, such as the
		// trade states, show as `GENERATED`.
		switch (flowStatus) {
			case REQUEST_GENERATED:
				result = SentRequestStatus.GENERATED;
				break;
			
			case REQUEST_REJECTED:
				result = SentRequestStatus.REJECTED;
				break;
				
			case QUOTING_OPEN:
				result = SentRequestStatus.SENT;
				break;
				
			case QUOTING_CLOSED_ACTIVE_RESULT:
				result = SentRequestStatus.QUOTED;
				break;
				
			case QUOTING_CLOSED_ACCEPTED_RESULT:
				result = SentRequestStatus.TRADED;
				break;
				
			case QUOTING_CLOSED_DECLINED_RESULT:
				result = SentRequestStatus.DECLINED;
				break;
				
			case QUOTING_CLOSED_EXPIRED_RESULT:
				result = SentRequestStatus.EXPIRED;
				break;
				
			case QUOTING_CLOSED_NO_RESULT:
				result = SentRequestStatus.EXPIRED;
				break;
				
			default:
				result = SentRequestStatus.GENERATED;
				break;
		}
		
		// The label is looked up in `Lang` by the enum's class and constant name.
		return Lang.instance().getLocalString(result.getClass(), result.name());
	}

	private String getReason(QuoteRequest request) {
		SentFlowStatus flowStatus = SentFlowStatus.get(request);
		String result = "";
		
		// The switch has no default, so every other flow state leaves the reason as the empty
		// string. A rejected request shows its error message, or empty text when that message is
		// null.
		switch (flowStatus) {
			case REQUEST_REJECTED:
				result = request.getErrorMessage() != null ? request.getErrorMessage() : "";
				break;
				
			case QUOTING_CLOSED_EXPIRED_RESULT:
				result = REASON_EXPIRED_QUOTES;
				break;
				
			case QUOTING_CLOSED_NO_RESULT:
				result = REASON_NO_QUOTES_RECEIVED;
				break;

		}
		
		return result;
	}

	private String getChosenOption(QuoteRequest request) {
		SentFlowStatus flowStatus = SentFlowStatus.get(request);
		String result;
		
		// An accepted result or accepted trade shows the accepted contribution type and size
		// joined by " x ". A rejected trade shows the accept's error message, and every other
		// state shows "-".
		switch (flowStatus) {
			case QUOTING_CLOSED_ACCEPTED_RESULT:
			case QUOTING_CLOSED_ACCEPTED_TRADE:
				result = request.getQuoteAccept().getContribType() + " x " + request.getQuoteAccept().getSize(); 
				break;
	
			case QUOTING_CLOSED_REJECTED_TRADE:
				result = request.getQuoteAccept().getErrorMessage();
				break;

			default:
				result = "-";
				break;
		}
		
		return result;
	}

	private String formatPriceSize(final Price price, final Size size) {
		return price + " x " + size;
	}
	
	@Override
	public boolean showTickUpdates(QuoteRequest request) {
		return request.hasActiveQuotes();
	}

	@Override
	protected void fireTickUpdates(int row) {
		fireTableCellUpdated(row, SentRequestsColumn.REMAINING_TIME.ordinal());
	}
}
