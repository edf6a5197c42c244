/*
 * Turns fill events into filled rows of the private blotter. processEvent drops replace fills,
 * then keeps only fills whose order account the user-accounts service returns, using the
 * isOwnAccount helper from PrivateBlotterHandler. It formats the fill's price and size together
 * with the order's time, product, side and account, and adds one FilledPrivateBlotterItem to the
 * shared model when the order status is filled or partially filled.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.PartiallyFilled;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.FilledPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.util.CoreServiceUtils;

import java.sql.Time;
import java.util.Date;

public class FillsUpdateHandler extends PrivateBlotterHandler {

	public FillsUpdateHandler(PrivateBlotterModel model) {
		this.model = model;
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		
		Fill fill = ((FillEvent)ev).getFill();
		
		// Replace fills return before any lookup, so they never add a row.
		if ( ((FillEvent)ev).isReplace() ) return;
		
		TradeOrder order = fill.getTradeOrder();
		
		// isOwnAccount turns every exception into false, so a failed account lookup drops the fill
		// silently.
		if (isOwnAccount(order.getAccountId())){
				
			long stamp = order.getStamp();
			// The row time comes from the order's stamp in epoch milliseconds, not from the fill,
			// and Time.toString formats it as hh:mm:ss in the JVM default time zone.
			Time time = new Time(new Date(stamp).getTime());
			String hour = time.toString();
			
			Price price = fill.getPrice();
			Size size = fill.getSize();
			Status status = order.getStatus();
			String pcode = order.getProductCode();
			// No catch here, so an ApplicationException from the product lookup leaves
			// processEvent and no row is added.
			Segment segment = CoreServiceUtils.getProductById(pcode).getSegment();
			
			// simpleOrder is a plain cast, so an order that is not a SimpleOrder throws
			// ClassCastException here.
			SimpleOrder so = simpleOrder(order);
			String priceStr = price.toString();
			String stopPriceStr = so.getStopPriceString(); 
			String sizeStr = size.toString();
			
	        ActionType actionType = so.getActionType();
		    // Exactly one of accBuy and accSell gets the account name; any action name other than
		    // the exact string "BUY" fills the sell column.
		    String accBuy = null;
		    String accSell = null;
		    if (actionType.getActionName().equals("BUY"))
		    	accBuy = so.getAccount().getName();
		    else
		    	accSell = so.getAccount().getName();
			
		    String execID = fill.getExternalId();
		    
		    // Any other status adds nothing to the model.
		    if (status.isFilled() || status == PartiallyFilled.getInstance()) { 	
				String serverId;
				// The secondary order id is shown in preference to the server order id, and the
				// boolean argument below records which of the two was used.
				if (order.getSecondaryOrderId() != null){
					serverId = order.getSecondaryOrderId();
				} else {
					serverId = order.getServerOrderID();
				}
				PrivateBlotterItem pbItem = new FilledPrivateBlotterItem(hour, segment, pcode, fill.getLeaveSize().getQty(), sizeStr, priceStr, stopPriceStr, accBuy, accSell, actionType, status, "NPIO", execID, serverId, order.getSecondaryOrderId() != null, fill.getContraBroker());
				model.addNewItem(pbItem);
			}
			
		}
		
	}
}
