/*
 * Logs a trade done from a quote under the RFQ operation, reporting the same fixed result text as
 * QuoteResultActionedLogRecord. Unlike the other RFQ records shown, it takes a business id from
 * the caller and passes it to the superclass along with the server order id.
 */
package com.norvidor.client.services.log.records.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.Date;

public class QuotedTradeLogRecord extends AbstractLogRecord
{
	private static final long serialVersionUID = 1L;
	private static final String OPERATION_TYPE = "RFQ";
	private static final String OPERATION_RESULT = "Orden Operada";

	private String account;
	private Date expireTime;

	public QuotedTradeLogRecord(Date time, Segment segment, String pCode, String size,
	                            String account, String businessId, String serverOrderID)
	{
        // businessId and serverOrderID go into the same superclass slots the order records use for
        // them. The message stays null because getOperationResult supplies the result text.
        super(time, segment, pCode, LoggedOperation.RFQ, size, "",
              null, businessId, serverOrderID, false);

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
