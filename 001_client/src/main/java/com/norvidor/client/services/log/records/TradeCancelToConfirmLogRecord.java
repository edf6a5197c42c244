/*
 * Produces a trade-cancel log entry with the same localized to-confirm result as
 * TradeCancelRequestToConfirmLogRecord, with a "price x size" detail, an empty stop price and
 * highlighting off. The reason is whatever text setText stored, and the accounts come from the
 * constructor.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class TradeCancelToConfirmLogRecord extends AbstractLogRecord
{
	private static final long serialVersionUID = 1L;
	private String text;
	private String accounts;

	/**
	 * Account comes before type here, matching the other trade-cancel records but not the order
	 * records.
	 */
	public TradeCancelToConfirmLogRecord(Date time, final Segment segment, final String item, final String price, final String size,
			final String account, final LoggedOperation type, final String businessId, final String serverId)
	{
		super(time, segment, item, type, price + " x " + size, "", Lang.instance().getLocalString(I18N.AbstractLogRecord_TRADE_CANCEL_TO_CONFIRM), businessId, //$NON-NLS-1$
				serverId, false);
		this.accounts = account;
	}

	@Override
	public String getOperationResult()
	{
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_TRADE_CANCEL_TO_CONFIRM);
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
		// A null text yields "", so a record whose setText was never called shows an empty reason.
		return text != null ? text : ""; //$NON-NLS-1$
	}
}
