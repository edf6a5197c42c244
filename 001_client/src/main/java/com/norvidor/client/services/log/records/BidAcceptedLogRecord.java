/*
 * Holds an accepted-order record for bids, also keeping the account.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class BidAcceptedLogRecord extends AcceptedLogRecord {

	private static final long serialVersionUID = 1L;
	private String accounts;
	
	public BidAcceptedLogRecord(Date time, Segment segment, String pCode, String price, String stopPrice,
			String size, LoggedOperation type, String account, String businessId, String serverId, String iceberg, boolean wi) {
		// The message always gets the accepted text, even when wi is true. The inherited
		// getOperationResult still picks the activated, accepted or replaced text.
		super(time, segment, pCode, type, price, stopPrice, size, Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_ACCEPTED), businessId, serverId, iceberg, wi);
		this.accounts=account;
	}
	

	@Override
	public String getAccounts() {
		return this.accounts;
	}
}
