/*
 * Logs an RFQ quote acceptance that timed out, under the RFQ operation, with a fixed Spanish
 * result string rather than a localized one. The size alone is the detail, the business id is
 * empty, and the reason is always empty.
 */
package com.norvidor.client.services.log.records.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.Date;

public class QuoteAcceptExpiredLogRecord extends AbstractLogRecord
{
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_RESULT = "Timeout Aceptación Cotización";

	private String account;
	private Date expireTime;

	public QuoteAcceptExpiredLogRecord(Date time, Segment segment, String pCode, String size,
	                                   String account, String serverOrderID)
	{
        // The message argument is null here. The displayed result comes from the overridden
        // getOperationResult, and the server order id is the only identifier passed.
        super(time, segment, pCode, LoggedOperation.RFQ, size, "",
              null, "", serverOrderID, false); //$NON-NLS-1$ //$NON-NLS-2$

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
