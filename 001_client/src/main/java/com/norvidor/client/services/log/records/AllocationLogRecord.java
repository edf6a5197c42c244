/*
 * Logs allocations, storing the account and a status string. The working indicator is always
 * false, so no stop mapping applies.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class AllocationLogRecord extends AbstractLogRecord{

	private static final long serialVersionUID = 1L;
	private String status;
	private String accounts;
	
	public AllocationLogRecord(Date time, Segment segment, String item, String status,
			String price, String stopPrice,  String size, String account, LoggedOperation type, String businessId, String serverId) {
		// The message gets the corrected text, while getOperationResult reports the status
		// instead.
		super(time, segment, item, type, price+" x "+size, stopPrice, Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CORRECTED), businessId, serverId, false);
		this.status=status;
		this.accounts=account;
	}
	
	/**
	 * Prefixes the raw status with fixed, unlocalized text, so status "X" gives "Operación X".
	 */
	@Override
	public String getOperationResult() {
		return "Operación " + this.status;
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
