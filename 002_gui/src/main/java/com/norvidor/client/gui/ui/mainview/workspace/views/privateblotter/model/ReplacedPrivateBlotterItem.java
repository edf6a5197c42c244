/*
 * Holds a private blotter row for an order the server has replaced, keeping both the order's own
 * server id and the id it replaced. Localized labels are read once per instance at construction.
 * The description and operation text are built by joining those labels with the stored id and
 * side.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

public class ReplacedPrivateBlotterItem extends PrivateBlotterItem
{
    private final String DESC = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_replacedByServerOrderId);
    private final String OPERATION = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_replaced);
    private final String serverOrderId; 
    private final String replacedServerOrderId;
    private final String side;
    private final String iceberg;
	
	public ReplacedPrivateBlotterItem(String timestamp, Segment segment,
									  String symbol, String side,					  
									  String size, String price, 
									  String stopPrice, String buyers,
									  String sellers, String serverOrderId,
									  String bookable,		
									  ActionType actionType,
									  Status status, 
									  String orderType,
									  String replacedServerOrderId, String iceberg)
	{
		
		super(	timestamp, segment, symbol, size, price, stopPrice, buyers,
				sellers, actionType, status, orderType);
		
		this.serverOrderId = serverOrderId;
		this.side = side;
		this.replacedServerOrderId = replacedServerOrderId;
		this.iceberg = iceberg;
	}
	
	@Override
	public String getDescription() 
	{
		return DESC + serverOrderId;
	}

	@Override
	public String getOperation() 
	{
		// The side string comes first and no separator is added, so a side of "Buy" gives "Buy"
		// followed directly by the localized replaced label.
		return side + OPERATION;
	}

	@Override
	public String getServerOrderId() 
	{
		// When a replaced id was supplied, it takes the place of the item's own id. For example,
		// serverOrderId "B" with replacedServerOrderId "A" returns "A", while getDescription still
		// shows "B". With a null replaced id, "B" is returned.
		return replacedServerOrderId != null ? replacedServerOrderId : serverOrderId;
	}

	@Override
	public String getBusinessId() {
		return "";
	}
	public String getReplacedServerOrderId() {
		return replacedServerOrderId;
	}
	@Override
	public String getIceberg() {
		return iceberg;
	}

	

	
}
