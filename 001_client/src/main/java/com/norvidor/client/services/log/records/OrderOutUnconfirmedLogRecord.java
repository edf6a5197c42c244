/*
 * Logs an order shown as unconfirmed, keeping the account and iceberg. It has no stop price, and
 * its result is always the unconfirmed text, the same text its constructor puts into the message.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class OrderOutUnconfirmedLogRecord extends AbstractLogRecord {

	private static final long serialVersionUID = 1L;

	private String accounts;
	/**
	 * Set by the constructor and replaceable through setIceberg; it replaces the empty default of
	 * the base class.
	 */
	private String iceberg;

	public OrderOutUnconfirmedLogRecord(Date time, Segment segment, String pCode, String price, String size,
			LoggedOperation type, String account,  String businessId, String serverId, String iceberg, boolean wi) {
		// wi still feeds mapOperation, so with the registry flag on, an activated LIMIT_BID is
		// logged as STOP_LIMIT_BID.
		super(time, segment, pCode, type, price + " x " + size, "", Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_UNCONFIRMED), businessId, serverId, wi);
		this.accounts=account;
		this.iceberg=iceberg;
	}

	@Override
	public String getOperationResult() {
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_UNCONFIRMED);
	}

	@Override
	public String getAccounts() {
		return this.accounts;
	}

	@Override
	public String getReason() {
		return "";
	}


	/**
	 * @return the iceberg
	 */
	@Override
	public String getIceberg() {
		return iceberg;
	}

	/**
	 * @param iceberg the iceberg to set
	 */
	public void setIceberg(String iceberg) {
		this.iceberg = iceberg;
	}
}
