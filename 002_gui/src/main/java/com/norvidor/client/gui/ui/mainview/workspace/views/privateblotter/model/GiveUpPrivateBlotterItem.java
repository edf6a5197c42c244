/*
 * Represents a give-up row whose operation and description follow its allocation status, which is
 * kept apart from the base status that stays unset here. Both texts are recomputed on each call
 * from the stored status and users rather than fixed at construction.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class GiveUpPrivateBlotterItem extends PrivateBlotterItem {

	private AllocationStatus allocationStatus;
	private String originatingUser;
	private String confirmingUser;
	private String tradeId;

	public GiveUpPrivateBlotterItem(String timestamp, Segment segment, String symbol, String size, String price,
			String account, ActionType actionType, AllocationStatus status, String orderType, boolean isToSet,
			String originatingUser, String confirmingUser, String tradeId) {

		super();
		this.timestamp = timestamp;
		this.segment = segment;
		this.symbol = symbol;
		this.size = size;
		this.price = price;
		this.allocationStatus = status;
		this.orderType = orderType;
		this.actionType = actionType;
		this.originatingUser = originatingUser;
		this.confirmingUser = confirmingUser;
		// The account goes to the buy side only when the action is the BuyAction singleton,
		// compared by identity; otherwise it becomes the sell account.
		if (actionType == BuyAction.getInstance()) {
			buyAccount = account;
		} else {
			sellAccount = account;
		}
		this.tradeId = tradeId;
	}

	public String getTradeId() {
		return tradeId;
	}

	@Override
	public String getDescription() {
		StringBuilder sb = new StringBuilder();

		// A pending give-up has no description. A confirmed one reads as the confirmed-by label
		// followed directly by the confirming user, and any other status, null included, leaves
		// the builder empty.
		if (AllocationStatus.PENDING.equals(allocationStatus)) {
			return "";
		}

		if (AllocationStatus.CONFIRMED.equals(allocationStatus)) {
			sb.append(Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_giveupConfirmedByUser));
			sb.append(confirmingUser);
		}
		return sb.toString();
	}

	public AllocationStatus getAllocationStatus() {
		return allocationStatus;
	}

	public String getOriginatingUser() {
		return originatingUser;
	}

	public void setOriginatingUser(String originatingUser) {
		this.originatingUser = originatingUser;
	}

	@Override
	public String getOperation() {
		// Pending maps to the sent label and confirmed to the confirmed label. Every other status,
		// including null, falls through to the generic give-up label.
		if (AllocationStatus.PENDING.equals(allocationStatus)) {
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_giveupSent);
		}
		if (AllocationStatus.CONFIRMED.equals(allocationStatus)) {
			return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_giveupConfirmed);
		}
		return Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_giveup);
	}

	@Override
	public String getServerOrderId() {
		return "";
	}

	@Override
	public String getBusinessId() {
		return tradeId;
	}
}
