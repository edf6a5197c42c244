/*
 * Logs a trade-cancel request that was itself cancelled, with a fixed localized result, a "price x
 * size" detail and highlighting off. The reason comes from text set later through setText. Until
 * that call, getReason returns an empty string.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class TradeCancelCancelledLogRecord extends AbstractLogRecord
{
	private static final long serialVersionUID = 1L;
	private String text;
	private String accounts;

	/**
	 * Unlike the order records, account comes before type in this parameter list, so callers must
	 * pass them in this order.
	 */
	public TradeCancelCancelledLogRecord(Date time, final Segment segment, final String item, final String price,
			final String size, final String account, final LoggedOperation type, final String businessId, final String serverId)
	{
		super(time, segment, item, type, price + " x " + size, "", Lang.instance().getLocalString(I18N.AbstractLogRecord_TRADE_CANCEL_CANCELLED), //$NON-NLS-1$
				businessId, serverId, false);
		this.accounts = account;
	}

	@Override
	public String getOperationResult()
	{
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_TRADE_CANCEL_CANCELLED);
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public String getAccounts()
	{
		return accounts;
	}

	@Override
	public String getReason()
	{
		return text != null ? text : ""; //$NON-NLS-1$
	}
}
