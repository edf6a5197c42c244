/*
 * Represents a cancelled order row that keeps the server order id and puts the caller's side text
 * in front of a fixed cancelled label.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class OutPrivateBlotterItem extends PrivateBlotterItem {

	private String serverOrderId;
	private String side;
	private final String operation;

	public OutPrivateBlotterItem(String timestamp, Segment segment, String symbol, String side, String size,
			String price, String stopPrice,
			String buyers, String sellers, String serverOrderId, ActionType actionType, Status status, String orderType) {
		super(timestamp, segment, symbol, size, price, stopPrice, buyers, sellers, actionType, status, orderType);
		// Resolved once at construction, in the language that was active then.
		this.operation = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_cancelled);
		this.serverOrderId = serverOrderId;
		this.side = side;
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getOperation() {
		// Joins the two strings with no separator, so any spacing must come from the side text or
		// the label; a null side becomes the text null.
		return side + operation;
	}

	@Override
	public String getServerOrderId() {
		return serverOrderId;
	}

	@Override
	public String getBusinessId() {
		return "";
	}

}
