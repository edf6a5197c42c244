/*
 * Logs an accepted hit or take, keeping the account; the detail reads "hitPrice x hitSize" and
 * there is no stop price.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class HitAcceptedLogRecord extends AbstractLogRecord {

	private static final long serialVersionUID = 1L;
	private String accounts;
	
	public HitAcceptedLogRecord(Date time, Segment segment, String pCode, String hitPrice, String hitSize,
			LoggedOperation type, String account, String businessId, String serverId, boolean wi) {
		// wi still reaches mapOperation, so with the registry flag on, a MARKET_HIT becomes
		// STOP_HIT even though the result stays accepted.
		super(time, segment, pCode, type, hitPrice + " x " + hitSize, "", Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_ACCEPTED), businessId, serverId, wi);
		this.accounts=account;
	}
	
	/**
	 * Always returns the accepted text, whatever wi is.
	 */
	@Override
	public String getOperationResult() {
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_ACCEPTED);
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
