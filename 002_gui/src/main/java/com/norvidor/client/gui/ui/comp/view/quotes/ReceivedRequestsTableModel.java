/*
 * Supplies the cell values of the received quote requests table, one row per QuoteRequestRecord
 * and one column per ReceivedRequestsColumn, matched by ordinal. Status and reason derive from the
 * request's ReceivedFlowStatus, reply details from the user's own quote entry and the resulting
 * operation from the request's fill. Localized labels are read once per model instance, so a later
 * language change does not reach an existing model.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.quotes.QuoteEntry;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.ReceivedFlowStatus;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.Date;

public class ReceivedRequestsTableModel extends QuoteRequestsTableModel {

	
	private static final long serialVersionUID = 1L;

	/**
	 * Looked up at construction; BUY and SELL label the side in getResultingOperation, and
	 * REPLY_DETAILS is the format string for getReplyDetails.
	 */
	private final String BUY = Lang.instance().getLocalString(I18N.buyOperation);
	private final String SELL = Lang.instance().getLocalString(I18N.sellOperation);
	private final String REPLY_DETAILS = Lang.instance().getLocalString(I18N.quotes_receivedRequest_replyDetails);
	private final String NOT_QUOTED = Lang.instance().getLocalString(I18N.quotes_receivedRequest_reason_notQuoted);
	private final String TIMED_OUT = Lang.instance().getLocalString(I18N.quotes_receivedRequest_reason_timedOut);
	
	
	
	public ReceivedRequestsTableModel() {
		super();
	}



	
	@Override
	public int getColumnCount() {
		return ReceivedRequestsColumn.values().length;
	}

	
	@SuppressWarnings("rawtypes")
	@Override
	public Class getColumnClass(int col) {
		// JTable uses these classes to pick cell renderers: TIME is a Date, QUANTITY a Size, and
		// every other known column a String.
		if(col == ReceivedRequestsColumn.TIME.ordinal()){
			return Date.class;
		}
		else if(col == ReceivedRequestsColumn.REMAINING_TIME.ordinal()){
			return String.class;
		}
		else if(col == ReceivedRequestsColumn.QUOTE_REQ_SERVER_ID.ordinal()){
			return String.class;
		}
		else if(col == ReceivedRequestsColumn.PRODUCT.ordinal()){
			return String.class;
		}
		else if(col == ReceivedRequestsColumn.QUANTITY.ordinal()){
			return Size.class;
		}
		else if(col == ReceivedRequestsColumn.STATUS.ordinal()){
			return String.class;
		}
		else if(col == ReceivedRequestsColumn.REASON.ordinal()){
			return String.class;
		}
		else if(col == ReceivedRequestsColumn.REPLY_DETAILS.ordinal()){
			return String.class;
		}
		else if(col == ReceivedRequestsColumn.RESULT_OPERATION.ordinal()){
			return String.class;
		}
		else{
			return Object.class;
		}
	}

	
	@Override
	public Object getValueAt(int row, int col) {
		
		QuoteRequestRecord record = getQuoteRequestRecord(row);
		if(record == null){
			// An out-of-range row fails with both the row and the current row count in the
			// message.
			throw new IllegalArgumentException("Invalid row: " + row + " (table size is " + getRowCount() + ")");
		}
		
		if(col == ReceivedRequestsColumn.TIME.ordinal()){
			return record.getQuoteRequest().getStamp();
		}
		else if(col == ReceivedRequestsColumn.REMAINING_TIME.ordinal()){
			// Left empty because the panel's bar renderer draws this cell from the request itself.
			return "";
		}
		else if(col == ReceivedRequestsColumn.QUOTE_REQ_SERVER_ID.ordinal()){
			return QuoteRequest.formatServerID(record.getQuoteRequest().getQuoteReqServerID());
		}
		else if(col == ReceivedRequestsColumn.PRODUCT.ordinal()){
			return record.getQuoteRequest().getProduct().getId();
		}
		else if(col == ReceivedRequestsColumn.QUANTITY.ordinal()){
			return record.getQuoteRequest().getSize();
		}
		else if(col == ReceivedRequestsColumn.STATUS.ordinal()){
			return getStatus(record.getQuoteRequest());
		}
		else if(col == ReceivedRequestsColumn.REASON.ordinal()){
			return getReason(record.getQuoteRequest());
		}
		else if(col == ReceivedRequestsColumn.REPLY_DETAILS.ordinal()){
			return getReplyDetails(record.getQuoteRequest());
		}
		else if(col == ReceivedRequestsColumn.RESULT_OPERATION.ordinal()){
			return getResultingOperation(record.getQuoteRequest());
		}
		else{
			throw new IllegalArgumentException("Invalid col: " + col);
		}
	}
	


	private String getStatus(QuoteRequest request) {
		
		ReceivedFlowStatus flowStatus = ReceivedFlowStatus.get(request);
		ReceivedRequestStatus result = null;
		
		// Two flow statuses show as EXPIRED, closed with no entry and closed with an expired
		// result, while rejected entries show REJECTED whether quoting is open or closed.
		switch(flowStatus){
			
			case QUOTING_OPEN_NO_ENTRY:
				result = ReceivedRequestStatus.RECEIVED;
				break;
				
			case QUOTING_OPEN_REJECTED_ENTRY:
			case QUOTING_CLOSED_REJECTED_ENTRY:
				result = ReceivedRequestStatus.REJECTED;
				break;
				
			case QUOTING_OPEN_VALID_ENTRY:
			case QUOTING_CLOSED_VALID_ENTRY:
				result = ReceivedRequestStatus.QUOTED;
				break;
				
			case QUOTING_CLOSED_NO_ENTRY:
				result = ReceivedRequestStatus.EXPIRED;
				break;
			
			case QUOTING_CLOSED_EXPIRED_RESULT:
				result = ReceivedRequestStatus.EXPIRED;
				break;
				
			case QUOTING_CLOSED_DECLINED_RESULT:
				result = ReceivedRequestStatus.DECLINED;
				break;
				
			case QUOTING_CLOSED_ACCEPTED_RESULT:
				result = ReceivedRequestStatus.TRADED;
				break;
				
		}
		// A status not handled above leaves result null and yields an empty string; otherwise the
		// label is localized by the enum's class and constant name.
		return (result == null? "" : Lang.instance().getLocalString(result.getClass(),result.name()));
	}


	private String getReason(QuoteRequest request) {
		
		ReceivedFlowStatus flowStatus = ReceivedFlowStatus.get(request);
		String result = "";
		
		switch(flowStatus){
			
			case QUOTING_OPEN_NO_ENTRY:
			case QUOTING_OPEN_VALID_ENTRY:
			case QUOTING_CLOSED_VALID_ENTRY:
			case QUOTING_CLOSED_ACCEPTED_RESULT:
			case QUOTING_CLOSED_DECLINED_RESULT:
				result = "";
				break;
				
			case QUOTING_OPEN_REJECTED_ENTRY:
			case QUOTING_CLOSED_REJECTED_ENTRY:
				// Rejected flow statuses expect the user's own entry to exist; its error message
				// becomes the reason.
				result = request.getMyQuoteEntry().getErrorMessage();
				break;
				
			case QUOTING_CLOSED_NO_ENTRY:
				result = NOT_QUOTED;
				break;

			case QUOTING_CLOSED_EXPIRED_RESULT:
				result = TIMED_OUT;
				break;

		}
		return result;
	}


	private String getReplyDetails(QuoteRequest request) {
		if(request.getMyQuoteEntry() != null){
			QuoteEntry qe = request.getMyQuoteEntry();
			// The localized format must take four arguments in this order: bid price, offer price,
			// bid size, account; a missing price shows as "-", so bid null and offer 101.5 give
			// "-" then 101.5.
			return String.format(REPLY_DETAILS,
								 qe.getBidPrice() != null ? qe.getBidPrice() : "-" ,
								 qe.getOfferPrice() != null ? qe.getOfferPrice(): "-" ,
								 qe.getBidSize(), 
								 qe.getAccount());
		}
		else{
			// Shown when the user has no quote entry of their own.
			return "-";
		}
	}


	private String getResultingOperation(QuoteRequest request) {
		Fill fill = request.getQuoteFill();
		if(fill != null){
			char sideChar = fill.getTradeOrder().getActionType().getActionFixCode();
			// An action FIX code of '1' shows the SELL label and any other code BUY; the text is
			// label, ": ", price, " x ", size, or "-" when there is no fill.
			String side = sideChar == '1'? SELL:BUY;
			return side + ": " +fill.getPrice() + " x " + fill.getSize(); 
		}
		else{
			return "-";
		}
	}
	

	
	@Override
	public boolean showTickUpdates(QuoteRequest request) {
		// Only requests that can still be quoted are reported as wanting tick updates.
		return request.canBeQuoted();
	}


	@Override
	protected void fireTickUpdates(int row) {
		// A tick repaints just the REMAINING_TIME cell of the row, leaving its other cells
		// untouched.
		fireTableCellUpdated(row, ReceivedRequestsColumn.REMAINING_TIME.ordinal());
	}




}
