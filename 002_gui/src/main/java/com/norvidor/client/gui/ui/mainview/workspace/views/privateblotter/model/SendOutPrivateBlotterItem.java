/*
 * Holds a private blotter row whose operation label is a localized cancel label followed by BID or
 * OFFER, fixed once in the constructor. The side argument is not stored; the suffix comes from the
 * action type's name. The description and business id are always empty strings.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class SendOutPrivateBlotterItem extends PrivateBlotterItem
{
	private String 		serverOrderID;
	private final String operation;
	private final String iceberg;
    
	public SendOutPrivateBlotterItem(String hour, Segment segment,
									 String symbol, String side, 
									 String size, String price,
							         String stopPrice, String buyers, 
							         String sellers,String serverOrderID,
							         ActionType actionType,
							         Status status,
							         String orderType,
							         String iceberg) 
	{
		super(hour, segment, symbol, size, price, stopPrice, buyers,
			  sellers, actionType, status, orderType);
		
		this.serverOrderID = serverOrderID;
		this.iceberg = iceberg;
		// Only an action name exactly equal to "BUY" yields BID; every other name, including other
		// letter cases, yields OFFER. A null actionType throws NullPointerException here, and the
		// item is not created.
		if ("BUY".equals(actionType.getActionName()))
			operation = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_cancel) + "BID";
		else
			operation = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_cancel) + "OFFER";
	}
	
	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getOperation()  {
		return operation;
	}

	@Override
	public String getServerOrderId() {
		return serverOrderID;
	}

	@Override
	public String getBusinessId() {
		return "";
	}
	@Override
	public String getIceberg() {
		return iceberg;
	}
	
}
