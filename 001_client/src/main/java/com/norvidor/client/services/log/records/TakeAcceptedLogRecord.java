/*
 * Records an accepted take whose result is the localized order-accepted string. Price and size are
 * joined as "price x size", the stop-price slot is empty, and the caller chooses the highlight
 * flag. Only the account string is stored here, and the reason is always empty.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class TakeAcceptedLogRecord extends AbstractLogRecord
{
	private static final long serialVersionUID = 1L;
	private String accounts;

	public TakeAcceptedLogRecord(Date time, final Segment segment, final String pCode, final String price, final String size,
			final LoggedOperation type, final String account, final String businessId, final String serverId,
			final boolean highlight)
	{
		// The empty argument after the detail fills the slot that the order records use for the
		// stop price.
		super(time, segment, pCode, type, price + " x " + size, "", Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_ACCEPTED), businessId, serverId, //$NON-NLS-1$
				highlight);
		this.accounts = account;
	}

	@Override
	public String getOperationResult()
	{
		return Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_ACCEPTED);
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
}
