/*
 * Read accessors for one log row: time, product, detail, result, accounts, order ids, reason and
 * operation kind.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public interface ILogRecord {

	public Date getTime();

	public String getItem();

	public String getDetailItem();

	public String getOperationResult();

	public String getAccounts();
	
	public String getServerId();

	public String getBusinessId();

	public String getReason();
	
	public LoggedOperation getOperation();

}
