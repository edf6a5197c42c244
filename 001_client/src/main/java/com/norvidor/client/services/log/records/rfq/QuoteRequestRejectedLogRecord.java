package com.norvidor.client.services.log.records.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.Date;

public class QuoteRequestRejectedLogRecord extends AbstractLogRecord
{
	/**
	 * This is fixed, non-localized text returned for every rejected request.
	 */
	public static final String OPERATION_RESULT = "RFQ Rechazado";
	private String account;
	private String errorMessage;

	public QuoteRequestRejectedLogRecord(Date time, Segment segment, String pCode, String detail,
	                                     String account, String serverOrderID, String errorMessage)
	{
        // The detail goes in the fifth argument, and the sixth, the one the order records fill
        // with stop price, is left empty.
        super(time, segment, pCode, LoggedOperation.RFQ, detail, "", null, "", serverOrderID, //$NON-NLS-1$ //$NON-NLS-2$
                false);
		this.account = account;
		this.errorMessage = errorMessage;
	}

	@Override
	public String getOperationResult()
	{
		return OPERATION_RESULT;
	}

	@Override
	public String getAccounts()
	{
		return account;
	}

	@Override
	public String getReason()
	{
		// Returns the error message exactly as given, null included, with no empty-string
		// fallback.
		return errorMessage;
	}
}
