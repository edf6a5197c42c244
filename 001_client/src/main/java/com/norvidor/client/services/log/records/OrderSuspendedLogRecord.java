package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

/**
 * Registro de log de una orden suspendida.
 * El resultado de la suspensión se agrega al texto del resultado de la operación.
 */
public class OrderSuspendedLogRecord extends AbstractLogRecord
{
	private static final long serialVersionUID = 1L;
	private String accounts;
	private String iceberg;
	private String result = ""; //$NON-NLS-1$

	public OrderSuspendedLogRecord(Date time, final Segment segment, final String pCode, final String price,
			final String size, final LoggedOperation type, final String account, final String businessId, final String serverId,
			final String iceberg)
	{
		// The stop price is always empty and highlight is always false for suspensions. The detail
		// is "price x size".
		super(time, segment, pCode, type, price + " x " + size, "", Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_SUSPENDED), businessId, //$NON-NLS-1$ //$NON-NLS-2$
				serverId, false);

		this.accounts = account;
		this.iceberg = iceberg;
	}

	/*
	 * Agrega un resultado al de la suspensión; null lo limpia.
	 */
	public void setOperationResult(String operationResult)
	{

		if (operationResult != null)
		{
            // Each non-null call appends. Calls with "A" and then "B" leave " : A : B".
            result = result + " : " + operationResult; //$NON-NLS-1$
		}
		else
		{
            // Null clears everything appended so far rather than adding to it.
            result = ""; //$NON-NLS-1$
		}
	}

	@Override
	public String getOperationResult()
	{
		// The localized suspended text always comes first, e.g. "<suspended> : A" after one call
		// with "A".
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_SUSPENDED) + result;
	}

	@Override
	public String getAccounts()
	{
		return accounts;
	}

	@Override
	public String getReason()
	{
        return ""; //$NON-NLS-1$
	}

	@Override
	public String getIceberg()
	{
		return iceberg;
	}

	public void setIceberg(String iceberg)
	{
		this.iceberg = iceberg;
	}

}
