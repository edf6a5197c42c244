/*
 * Holds an accepted-order record for offers, also keeping the account.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class OfferAcceptedLogRecord extends AcceptedLogRecord {

	private static final long serialVersionUID = 1L;
	private String accounts;

	public OfferAcceptedLogRecord(Date time, Segment segment, String pCode, String offerPrice,
			String stopPrice, String offerSize, LoggedOperation type, String account, String businessId, String serverId, String iceberg, boolean wi) {
		// Unlike the bid record, the message text follows wi through getResult, so an activated
		// offer logs the activated text.
		super(time, segment, pCode, type, offerPrice , stopPrice,  offerSize, getResult(wi), businessId, serverId, iceberg, wi);

		this.accounts=account;
	}

	@Override
	public String getAccounts() {
		return this.accounts;
	}
}
