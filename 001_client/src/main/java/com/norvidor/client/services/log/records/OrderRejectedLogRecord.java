/*
 * Builds a log entry for a rejected order or a rejected cancel request, and picks the localized
 * result text from eventSource. A value of 1 selects the cancel-rejected string, and any other
 * value selects the plain order-rejected one. The superclass receives price and size joined as
 * "price x size", with the stop price passed separately. Accounts and iceberg are kept here and
 * served by the overridden getters.
 */
package com.norvidor.client.services.log.records;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.misc.LoggedOperation;

import java.util.Date;

public class OrderRejectedLogRecord extends AbstractLogRecord
{
	private static final long serialVersionUID = 1L;
	private String accounts;
	private String iceberg;
	private int eventSource;

	public OrderRejectedLogRecord(Date time, final Segment segment, final String pCode, final String price, final String stopPrice,
			final String size, final LoggedOperation type, final String account, final String businessId, final String serverId,
			final String iceberg, final boolean highlight, final int eventSource)
	{
		// With price "10.5" and size "200", the detail passed up is "10.5 x 200". Under Java
		// string concatenation, a null price or size shows up as the text "null".
		super(time, segment, pCode, type, price + " x " + size, stopPrice, eventSource == 1 ? Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CANCEL_REJECTED)
				: Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_REJECTED), businessId, serverId, highlight);
		this.accounts = account;
		this.iceberg = iceberg;
		this.eventSource = eventSource;
	}

	/**
	 * The text is looked up again from the current Lang instance on every call, so it can differ
	 * from the string handed to the superclass if the language has changed since construction.
	 */
	@Override
	public String getOperationResult()
	{
		// event source 1 marks a rejected cancel request
		return eventSource == 1 ? Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_CANCEL_REJECTED)
				: Lang.instance().getLocalString(I18N.AbstractLogRecord_ORDER_REJECTED);
	}

	@Override
	public String getAccounts()
	{
		return accounts;
	}

	@Override
	public String getReason()
	{
		// Turns a null superclass message into an empty string, so this method does not return
		// null.
		return getMessage() != null ? getMessage() : ""; //$NON-NLS-1$
	}

	@Override
	public String getIceberg()
	{
		return iceberg;
	}

	/**
	 * Replaces the iceberg value after construction, and getIceberg returns whatever was set last.
	 */
	public void setIceberg(String iceberg)
	{
		this.iceberg = iceberg;
	}
}
