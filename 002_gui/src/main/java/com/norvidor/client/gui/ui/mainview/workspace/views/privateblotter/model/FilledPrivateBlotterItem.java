/*
 * Represents a fill row. It carries an execution id as its business id, the order id as its server
 * order id and a contra broker, and its buy or sell label is fixed at construction.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.math.BigDecimal;

public class FilledPrivateBlotterItem extends PrivateBlotterItem {

	private final String execID;
	private final String orderID;
	private final String operation;
	private final String contraBroker;

	public FilledPrivateBlotterItem(String timestamp, Segment segment, String symbol, BigDecimal leavesSize,
			String size, String price, String stopPrice, String buyers, String sellers, ActionType actionType,
			Status status, String orderType, String execID,
			String orderID, boolean rfq, String contraBroker) {
		super(timestamp, segment, symbol, size, price, stopPrice, buyers, sellers, actionType, status, orderType);
		this.execID = execID;
		this.orderID = orderID;
		this.contraBroker = contraBroker;
		// Reads buyAccount after the base constructor has set it from buyers: non-null picks the
		// buy label, otherwise the sell label. When rfq is true, " RFQ" is appended, so a buy RFQ
		// fill reads as the buy label followed by " RFQ".
		operation = (buyAccount != null) ? (Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_buyExtended) + (rfq ? " RFQ"
				: ""))
				: (Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_sellExtended) + (rfq ? " RFQ" : ""));
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getContraBroker() {
		return contraBroker;
	}

	@Override
	public String getOperation() {
		return operation;
	}

	@Override
	public String getServerOrderId() {
		return orderID;
	}

	@Override
	public String getBusinessId() {
		return execID;
	}

}
