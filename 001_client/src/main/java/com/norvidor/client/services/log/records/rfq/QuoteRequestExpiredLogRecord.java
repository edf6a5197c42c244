/*
 * Logs an RFQ quote request that timed out, tagged with the RFQ operation and a fixed result
 * string that ends in a trailing space instead of a localized one. The detail is the size alone,
 * the business id is empty, and the reason is always empty.
 */
package com.norvidor.client.services.log.records.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.Date;

public class QuoteRequestExpiredLogRecord extends AbstractLogRecord
{
	private static final String OPERATION_RESULT = "Cotización Timeout ";

	private String account;
	private Date expireTime;

	public QuoteRequestExpiredLogRecord(Date time, Segment segment, String pCode, String size, String account, String serverOrderID)
	{
        // Passes null as the message and "" as the business id, so only the server order id
        // identifies the request.
        super(time, segment, pCode, LoggedOperation.RFQ, size, "", null, "", serverOrderID, false); //$NON-NLS-1$ //$NON-NLS-2$
		this.account = account;
	}

	@Override
	public String getAccounts()
	{
		return account;
	}

	@Override
	public String getReason()
	{
        return ""; //$NON-NLS-1$
	}

	public Date getExpireTime()
	{
		return expireTime;
	}

	@Override
	public String getOperationResult()
	{
		return OPERATION_RESULT;
	}
}
