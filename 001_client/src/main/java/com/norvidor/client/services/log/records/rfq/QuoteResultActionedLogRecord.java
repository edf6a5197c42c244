/*
 * Logs that a quote result was acted on, reporting a fixed Spanish result text under the RFQ
 * operation. Size is the only detail, the business id stays empty, highlighting is off, and the
 * reason is always the empty string.
 */
package com.norvidor.client.services.log.records.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.Date;

public class QuoteResultActionedLogRecord extends AbstractLogRecord
{
	private static final String OPERATION_RESULT = "Orden Operada";

	private String account;
	private Date expireTime;

	public QuoteResultActionedLogRecord(Date time, Segment segment, String pCode, String size,
	                                    String account, String serverOrderID)
	{
        // Follows the same argument layout as the other RFQ records: size as the detail, an empty
        // stop-price slot, a null message and an empty business id.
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
