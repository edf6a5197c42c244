/*
 * Represents a mass order cancellation row whose description lists the filters that selected the
 * cancelled orders. The base receives only the time, segment, an empty symbol, the Active status
 * and a fixed order type, leaving prices, accounts and action type null.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.status.Active;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.Side;

public class MassiveOutPrivateItem extends PrivateBlotterItem {

	private final String account;

	private final Side side;

	private final String productType;

	private final String operation;

	public MassiveOutPrivateItem(String hour, String accountId, Segment segment, Side side, String productType) {
		super(hour, segment, "", null, null, null, null, null, null, Active.getInstance(), "NPIO");
		this.operation = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_cancelOrders);
		this.account = accountId;
		this.side = side;
		this.productType = productType;
	}

	@Override
	public String getDescription() {
		// Starts from the selected-filters label and appends each non-null filter in this order:
		// segment, account, side, product type, with " - " between them. For example, a segment
		// and a buy side give the label, the segment, " - " and the buy label; with all four null,
		// only the label is returned.
		StringBuilder result = new StringBuilder(Lang.instance().getLocalString(
				I18N.PrivateBlotterView_msg_selectedFilters));

		// Account is part of this check, so an account with no other filter is still added.
		if (segment != null || account != null || side != null || productType != null) {
			boolean nonempty = false;

			if (segment != null) {
				nonempty = true;
				result.append(segment);
			}

			if (account != null) {
				if (nonempty) {
					result.append(" - ");
				}
				nonempty = true;
				result.append(account);
			}

			if (side != null) {
				if (nonempty) {
					result.append(" - ");
				}
				nonempty = true;
				result.append(getSideString(side));
			}

			if (productType != null) {
				if (nonempty) {
					result.append(" - ");
				}
				// The stored product type must match a ContractType constant name, and that name
				// is also the key for the localized text.
				ContractType ct = ContractType.valueOf(productType);
				String ctStr = Lang.instance().getLocalString(ContractType.class, ct.name());
				result.append(ctStr);
			}

		}

		return result.toString();
	}

	private String getSideString(Side side) {
		// Any side other than BUY gets the sell label.
		return (side == Side.BUY) ? Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_buyExtended) : Lang
				.instance().getLocalString(I18N.PrivateBlotterView_msg_sellExtended);
	}

	@Override
	public String getOperation() {
		return operation;
	}

	@Override
	public String getServerOrderId() {
		return "";
	}

	@Override
	public String getBusinessId() {
		return "";
	}

}
