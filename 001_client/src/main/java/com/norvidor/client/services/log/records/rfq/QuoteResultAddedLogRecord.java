/*
 * Logs a quote result that has arrived and awaits acceptance, with a fixed Spanish result text
 * under the RFQ operation. Size is the only detail and the server order id is the only identifier.
 * The reason is always empty.
 */
package com.norvidor.client.services.log.records.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.Date;

public class QuoteResultAddedLogRecord extends AbstractLogRecord
{
	private static final String OPERATION_RESULT = "Cotización a aceptar";

	private String account;
	private Date expireTime;

	public QuoteResultAddedLogRecord(Date time, Segment segment, String pCode, String size,
	                                 String account, String serverOrderID)
	{
        super(time, segment, pCode, LoggedOperation.RFQ, size, "",
              null, "", serverOrderID, false); //$NON-NLS-1$ //$NON-NLS-2$

		// The account string is stored as given and returned unchanged by getAccounts.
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
