/*
 * Represents a block trade row whose operation label is chosen once from its status at
 * construction. The base constructor stores the status first, so setOperation can read it through
 * getStatus. Later setStatus calls do not change the label.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class BlockTradePrivateBlotterItem extends PrivateBlotterItem {

	private final String serverOrderId;

	private final String operation;

	public BlockTradePrivateBlotterItem(String timestamp, Segment segment, String symbol, String size, String price,
			String buyers, String sellers, String serverOrderId, Status status, ActionType action, String orderType, String userName) {

		super(timestamp, segment, symbol, size, price, null, buyers, sellers, action, status, orderType);

		this.serverOrderId = serverOrderId;
		this.operation = setOperation();
	}

	public String getDescription() {
		return "";
	}

	public String getOperation() {
		return operation;
	}

	private String setOperation() {
		String result = "";
		// A null status yields the partial confirmation label, Out the cancellation label,
		// Confirmed the buy or sell label from the action type, and Received the sent label. Any
		// other status throws, so the item cannot be built.
		if (getStatus() == null) {
			result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_btPartialConfirm);
		} else if (getStatus() instanceof Out) {
			result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_btCancellation);
		} else if (getStatus() instanceof Confirmed) {
			// Requires a non-null action, because the side lookup reads its name.
			result = getSideExtendedString();
		} else if (getStatus() instanceof Received) {
			result = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_btSent);
		} else {
			throw new IllegalArgumentException("Unexpected status : " + getStatus());
		}
		return result;
	}

	@Override
	public String getServerOrderId() {
		return serverOrderId;
	}

	@Override
	public String getBusinessId() {
		return "";
	}

	public void setBusinessId(String businessId) {
		;
	}

}
