package com.norvidor.client.services.log.records.rfq;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.Date;

/**
 * Log record para los Quote Request que son aceptados, es decir, devuelven ACK confirmando su
 * recepción. La operación pasa al estado Enviado.
 */
public class QuoteRequestAckedLogRecord extends AbstractLogRecord
{
	/**
	 * This is fixed, non-localized text returned for every acknowledged request. It is public, so
	 * other classes can read it.
	 */
	public static final String OPERATION_RESULT = "RFQ Enviado";
	private String account;

	public QuoteRequestAckedLogRecord(Date time, Segment segment, String pCode, String detail,
	                                  String account, String serverOrderID)
	{
        // The operation is always RFQ and the detail is passed through unchanged. The parent gets
        // a null result text and an empty businessId.
        super(time, segment, pCode, LoggedOperation.RFQ, detail, "", null, "", serverOrderID, //$NON-NLS-1$ //$NON-NLS-2$
                false);
		this.account = account;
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
        return ""; //$NON-NLS-1$
	}
}
