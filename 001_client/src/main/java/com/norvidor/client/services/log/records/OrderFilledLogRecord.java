/*
 * Logs a filled order, keeping the account. The stop price is empty and wi is false, so the
 * operation is never mapped to a stop kind.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class OrderFilledLogRecord extends AbstractLogRecord {

	private static final long serialVersionUID = 1L;
	private String accounts;
	
	public OrderFilledLogRecord(Date time, Segment segment, String pCode, String price, String size,
			LoggedOperation type, String account, String businessId, String serverId) {
		super(time, segment, pCode, type, price + " x " + size, "", Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_FILLED), businessId, serverId, false);
		this.accounts=account;
	}
	
	/**
	 * Returns the same filled text the constructor put into the message.
	 */
	@Override
	public String getOperationResult() {
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_FILLED);
	}

	@Override
	public String getAccounts() {
		return this.accounts;
	}

	@Override
	public String getReason() {
		return "";
	}
}
