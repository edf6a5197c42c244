/*
 * Represents a trade-cancel row whose operation text depends on both the order status and whether
 * the action is the buy action. The label is computed once in the constructor, after super has
 * stored the status and action, and is then kept. The description is parsed on each call from a
 * pipe-delimited comment, and the trade id is reported as the business id.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class TradeCancelPrivateBlotterItem extends PrivateBlotterItem {
	private final String serverOrderId;
	private final String operation;
	private final String businessId;
	private final String comment;
	
	public TradeCancelPrivateBlotterItem(String timestamp, Segment segment,
											String symbol, String size, String price, 
											String stopPrice, String buyers, String sellers, 
											String serverOrderId, Status status, ActionType action, 
											String orderType, String tradeId, String comment) {
		
		super(timestamp, segment, symbol, size, price, stopPrice, buyers,
				sellers, action, status, orderType);
		
		this.serverOrderId = serverOrderId;
		// setOperation reads getStatus and getActionType, so it must run after the super call. A
		// status outside the four handled types throws IllegalArgumentException and aborts
		// construction.
		this.operation 		= setOperation();
		this.businessId    	= tradeId;
		this.comment 		= comment;
	}
	
	/**
	 * Builds the cancel reason from a comment of the form "reasonKey|free text".
	 */
	@Override
	public String getDescription() {
		
		String finalComment = "";
		
		// A null comment or one without a pipe gives an empty description, with no reason prefix.
		if (comment != null && comment.contains("|")) {
			
			// The text before the first pipe is used as a localization key. For "dup|typed twice"
			// the key is "dup".
			finalComment += Lang.instance().getLocalString(comment.split("\\|")[0]);
			
			// The free text after the first pipe is appended only when it is non-blank after
			// trimming. The length check covers inputs like "dup|", where split drops the trailing
			// empty part. Further pipes stay in the free text: "a|b|c" gives the localized "a"
			// followed by ", b|c".
			if (comment.split("\\|").length > 1 && comment.substring(comment.indexOf("|") + 1, comment.length()).trim().length() > 0)
				finalComment += ", " + comment.substring(comment.indexOf("|") + 1, comment.length()).trim();
			
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelReason) + ": " + finalComment;
			
		}
		else
			return "";
		
	}
	@Override
	public String getOperation() {
		return operation;
	}
	
	/**
	 * Chooses one of eight keys: UnConfirmed gives the sent keys, Received the confirmation keys,
	 * Confirmed the plain cancel keys and Rejected the declination keys. Within each status, the
	 * key is picked by buy versus sell.
	 */
	private String setOperation() {
		
		String result = "";
		
		if (this.getStatus() instanceof UnConfirmed) {
			
			// Any action other than the BuyAction singleton takes the sell key. equals is called
			// on the action itself, so a null action throws NullPointerException.
			if (this.getActionType().equals(BuyAction.getInstance()))
				result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelBuySent);
			else
				result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelSellSent);
		}
		else if (this.getStatus() instanceof Received) {
			
			if (this.getActionType().equals(BuyAction.getInstance()))
				result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelBuyConfirmation);
			else
				result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelSellConfirmation);
		} 
		else if (this.getStatus() instanceof Confirmed) {
			
			if (this.getActionType().equals(BuyAction.getInstance()))
				result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelBuy);
			else
				result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelSell);			
		}
		else if (this.getStatus() instanceof Rejected) {
			
			if (this.getActionType().equals(BuyAction.getInstance()))
				result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelBuyDeclination);
			else
				result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_tradeCancelSellDeclination);
				
		}
		else
			throw new IllegalArgumentException("Unexpected status : " + this.getStatus());
		
		return result;
	}
	
	@Override
	public String getServerOrderId() {
		return serverOrderId;
	}
	
	@Override
	public String getBusinessId(){
		return businessId;
	}

}
