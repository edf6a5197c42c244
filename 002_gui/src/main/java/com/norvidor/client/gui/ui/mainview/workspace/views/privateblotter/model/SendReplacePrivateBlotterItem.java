/*
 * Holds a private blotter row for a replace request, carrying a caller-supplied description and
 * the server order id. Its BID/OFFER suffix is worked out again on every getOperation call from
 * the side string held by the base item. The side constructor argument is not stored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class SendReplacePrivateBlotterItem extends PrivateBlotterItem
{
	private final String serverOrderID;
	private final String description;
	private final String iceberg;
	/**
	 * Resolved once when the item is built, so this prefix keeps the language that was active at
	 * creation.
	 */
	private final String OPERATION = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_replace);
	
	 /**
	  * The side argument is accepted but not passed to super or kept, so getOperation depends on
	  * what the base item reports as its side.
	  */
	 public SendReplacePrivateBlotterItem(String hour, Segment segment,
										  String symbol, String side, 
										  String size, String price,
								          String stopPrice, String buyers, 
								          String sellers,String serverOrderID,
								          ActionType actionType,
								          Status status,
								          String orderType,
								          String description,
								          String iceberg) 
	 {
		super(hour, segment, symbol, size, price, stopPrice, buyers,
			  sellers, actionType, status, orderType);
		
		this.serverOrderID = serverOrderID;
		this.description   = description;
		this.iceberg = iceberg;
	}

	@Override
	public String getDescription() 
	{
		return description;
	}

	@Override
	public String getOperation() 
	{
		// The label is chosen from getSideString(), not from the side constructor argument. Only
		// the buy label yields BID; any other value yields OFFER.
		return OPERATION + (getSideString().equals(Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_buy)) ? "BID" : "OFFER");
	}
	
	@Override
	public String getServerOrderId() 
	{
		return serverOrderID;
	}
	@Override
	public String getBusinessId() 
	{
		// Rows of this type never carry a business id.
		return  "";
	}

	@Override
	public String getIceberg() {
		return iceberg;
	}

	


}
