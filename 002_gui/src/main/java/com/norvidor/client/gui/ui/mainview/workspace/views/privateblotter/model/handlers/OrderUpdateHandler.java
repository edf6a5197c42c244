/*
 * Adds private blotter rows for order events of the logged user. processEvent sends cancel and
 * mass-cancel requests to cancelSent, cancel-replace requests to replaceSent and cancel responses
 * to processOutOrderResponse. Every other event is cast to InternalOrderEvent and must pass a
 * chain of filters before one of two branches runs: a received replace in which the user is
 * involved, or an order the user emitted. Rows are timed from the order stamp for server updates
 * and from the ClockLbl clock for requests being sent. Earlier orders are looked up by client
 * order id through the OrderService, and a failed lookup counts as not found.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.order.CancelTradeOrder;
import com.norvidor.client.arch.common.order.OrderSource;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Active;
import com.norvidor.client.arch.common.order.status.Filled;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.PartiallyFilled;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Replaced;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.CancelReplaceOrderEvent;
import com.norvidor.client.events.external.MassiveOutOrderEvent;
import com.norvidor.client.events.external.OutOrderEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.events.internal.OutOrderResponseEvent;
import com.norvidor.client.gui.ui.mainview.view.ClockLbl;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.BidOfferPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.MassiveOutPrivateItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.OutPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.ReplacedPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.SendOutPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.SendReplacePrivateBlotterItem;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Side;

import java.sql.Time;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderUpdateHandler extends PrivateBlotterHandler {

	/**
	 * This static logger hides the inherited instance field log, so every use of log in this class
	 * goes to it.
	 */
	private final static Log log = LogFactory.getLog(OrderUpdateHandler.class);
	
	/**
	 * Both localized labels are resolved once, when the handler is constructed, and are reused for
	 * every row.
	 */
	private final String orderBookStr = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_orderBook);
	
	private final String cancelPreviousStr = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_cancelPrevious);
	
	public OrderUpdateHandler(PrivateBlotterModel model) {
		this.model = model;
	}

	/**
	 * An order with no original client order id counts as an automatic cancel, and
	 * processOutOrderResponse adds no row for it.
	 */
	private boolean isAutomaticCancel(TradeOrder order){
		return (order.getOriginalOrderId() == null);
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		
		if (log.isDebugEnabled())
			log.debug(this.getClass().getSimpleName() + " processing event type : " + ev.getClass());
		
		// These three type checks must run before the cast to InternalOrderEvent below, since any
		// event of another type that is not an InternalOrderEvent throws ClassCastException there.
		if (ev instanceof OutOrderEvent || ev instanceof MassiveOutOrderEvent){
			cancelSent(ev);
			return;
		}
		if (ev instanceof CancelReplaceOrderEvent){
			replaceSent(ev);
			return;
		}
		if (ev instanceof OutOrderResponseEvent){
			processOutOrderResponse((OutOrderResponseEvent)ev);
			return;
		}
		
		InternalOrderEvent event = (InternalOrderEvent)ev;
		TradeOrder order = event.getOrder();
		
		// Orders sourced from Excel never produce rows in this handler, either here or in
		// cancelSent and replaceSent.
		if (order.getSource().equals(OrderSource.AUTOMATIC_BY_EXCEL)) return;
		
		// Orders flagged by isOrderStatus are dropped before the model is asked about duplicates.
		if (order.isOrderStatus()) return;
				
		Status status = order.getStatus();
		
		// The model's duplicate check uses the client order id together with the status, so the
		// same order can still be listed once for each status it reaches.
		if (model.isThisOrderAlreadyListed(order.getClientOrderID(), status)) return;
		
		// Unconfirmed, rejected and block-trade orders are never listed, and a Received order is
		// listed only for the user who emitted it.
		if (status == UnConfirmed.getInstance() || status instanceof Rejected 
				|| (status == Received.getInstance() && !isTheOrderEmisor(order)) || order instanceof BlockTradeOrder) return;

        // Only a SimpleOrder carries this related id; the emitter branch uses it to skip orders
        // tied to a replace.
        String iDReplaceRelated = null;
		if (order != null && order instanceof SimpleOrder)
			iDReplaceRelated = ((SimpleOrder) order).getClOrdIDReplaceRelated();
        
        // The replace branch runs when the order came in with a replace status and the user either
        // emitted it or emitted the order it replaces, as decided by imInvolved.
        if (order.isReceiveStatusReplace() && imInvolved(order)){
				// An order whose status is already Replaced adds no row.
				if (status == Replaced.getInstance()) return;								
			
				// This cast assumes every order in the replace branch is a SimpleOrder; any other
				// type throws ClassCastException.
				SimpleOrder so = (SimpleOrder)order;
				long stamp = so.getStamp();
				Time time = new Time(new Date(stamp).getTime());
				String hour = time.toString();
				
				boolean inBook = so.haveToPutInBook();
				String pcode = so.getProductCode();
				String price = so.getPriceString();
				String stopPrice = so.getStopPriceString(); 
				// The remaining size is shown, not the original size, so a partly traded order
				// shows only what is left.
				String size = so.getRemainingSize().toString();
				
				ActionType actionType = so.getActionType();
				String side = getSideString(actionType.getActionName());
				String accBuy = null;
			    String accSell = null;
			    if (actionType.getActionName().equals("BUY"))
			    	accBuy = so.getAccount().getName();
			    else
			    	accSell = so.getAccount().getName();
			    
			    // bookable holds the order-book label when the order goes to the book, and stays
			    // empty otherwise.
			    String bookable = "";
				if (inBook) bookable += orderBookStr;
								
				// getOrderByClientOrderId returns null both on a service error and on a missing
				// order; in either case the replaced row is skipped. The cast assumes the old
				// order is a SimplePriceOrder.
				SimplePriceOrder oldOrder = (SimplePriceOrder)getOrderByClientOrderId(order.getOriginalOrderId());
				String oldIceberg = "";
				
				if (oldOrder != null && oldOrder.isIceberg())
					oldIceberg = oldOrder.getDisplayQuantity().toString();
				
				Segment segment = CoreServiceUtils.getProductById(pcode).getSegment();
				// With no old order found, only the row for the new order can be added.
				if (oldOrder != null) {
					// The replaced row shows the old order's full size, price, stop price and
					// server id next to the new order's server id, and its status is forced to
					// Replaced.
					PrivateBlotterItem replacedOrderItem = new ReplacedPrivateBlotterItem(hour, segment, pcode, side, 
							oldOrder.getSize().toString(), oldOrder.getPriceString(), 
							oldOrder.getStopPriceString(), accBuy, accSell, order.getServerOrderID(), bookable, 
							actionType, Replaced.getInstance(), "NPIO", oldOrder.getServerOrderID(), oldIceberg);
					model.addNewItem(replacedOrderItem);
				}
			
				// The replaced row is added first when the old order is found; the row for the new
				// order is skipped when it is already filled or partially filled.
				if (order.getStatus() == Filled.getFilledInstance() || order.getStatus() == PartiallyFilled.getInstance()) return;
									
				// The labels are joined with no separator, so when both flags are true the text is
				// the order-book label followed directly by the cancel-previous label.
				String extendedText = "";
				if (order.haveToPutInBook())
					extendedText += orderBookStr;
				if (order.haveToCancelLastOrder())
					extendedText += cancelPreviousStr;
				
				String iceberg = "";
				if (so.isIceberg())
					iceberg = so.getDisplayQuantity().toString();

				// The new row carries the incoming order's own status and its remaining size,
				// together with the iceberg display quantity when the order is an iceberg.
				PrivateBlotterItem newOrderItem = new BidOfferPrivateBlotterItem(hour, 
						segment, pcode, side, size, price, stopPrice, accBuy, accSell, 
						order.getServerOrderID(), "", extendedText, actionType, status, "NPIO", iceberg);
				model.addNewItem(newOrderItem);
				
		} else if (isTheOrderEmisor(order)){
			// In the emitter branch, filled, partially filled and Out orders add no row.
			if (status.isFilled() || status == PartiallyFilled.getInstance() || status == Out.getInstance()) return;
			
			// Orders tied to a replace, or already in Replaced status, add no row here; the
			// replace branch above is the only place that lists them.
			if (iDReplaceRelated != null || status == Replaced.getInstance()) return;
			
			if (log.isDebugEnabled()) log.debug("Order:" + order.getClientOrderID());
			
			long stamp = order.getStamp();
			Time time = new Time(new Date(stamp).getTime());
			String hour = time.toString();
			
			// The repeated casts assume an emitted order is a SimpleOrder, as the replace branch
			// does.
			String pcode = ((SimpleOrder)order).getProductCode();
			
			Segment segment = CoreServiceUtils.getProductById(pcode).getSegment();
			
			String price = ((SimpleOrder)order).getPriceString();
			String stopPrice = ((SimpleOrder)order).getStopPriceString(); 
			String size = ((SimpleOrder)order).getRemainingSize().toString();
			
			ActionType actionType = ((SimpleOrder)order).getActionType();
			String side = getSideString(actionType.getActionName());
			String accBuy = null;
		    String accSell = null;
		    if (actionType.getActionName().equals("BUY"))
		    	accBuy = ((SimpleOrder)order).getAccount().getName();
		    else
		    	accSell = ((SimpleOrder)order).getAccount().getName();
			
			String extendedText = "";
			if (order.haveToPutInBook())
				extendedText += orderBookStr;
			if (order.haveToCancelLastOrder())
				extendedText += cancelPreviousStr;
			
			String iceberg = "";
			if (((SimpleOrder)order).isIceberg())
				iceberg = ((SimpleOrder)order).getDisplayQuantity().toString();
			
			PrivateBlotterItem item = new BidOfferPrivateBlotterItem(hour, segment, pcode, 
					side, size, price, stopPrice, accBuy, accSell, order.getServerOrderID(), "", 
					extendedText, actionType, status, "NPIO", iceberg);
			model.addNewItem(item);

		}
		
	}
	
	/**
	 * Returns null when the product lookup throws ApplicationException, so rows built by the three
	 * methods that call this helper can carry a null segment instead of failing.
	 */
	private Segment getSegment(String pid){
		try {
			return CoreServiceUtils.getProductById(pid).getSegment();
		} catch (ApplicationException e) {
			log.error("", e);
			return null;
		}
	}
	
	/**
	 * An OutOrderEvent adds one row per cancel it holds. A MassiveOutOrderEvent adds a single row
	 * that describes the mass cancel's filters rather than any one order.
	 */
	private void cancelSent(GenericEvent ev){
		
		if (ev instanceof OutOrderEvent){
			OutOrderEvent outs = (OutOrderEvent)ev;
			for (CancelTradeOrder cancel : outs.getOrders()){
				// Excel-sourced cancels are skipped; the other cancels in the same event still
				// add rows.
				if (cancel.getTradeOrder().getSource().equals(OrderSource.AUTOMATIC_BY_EXCEL)) continue;
				
				if (log.isDebugEnabled()) log.debug("CANCEL " + cancel.getOrderId() + " " + cancel.getTradeOrder().getClientOrderID());
				
				TradeOrder order = cancel.getTradeOrder();
				// The time is taken from the clock label when the cancel is sent, not from the
				// order stamp.
				String hour = new Time(ClockLbl.getInstance().getDate().getTime()).toString();
				
				String pcode = ((SimpleOrder)order).getProductCode();
				Segment segment = null;

				segment = getSegment(pcode);
				
				ActionType actionType = ((SimpleOrder)order).getActionType();
				String side = getSideString(actionType.getActionName());
				String price = ((SimpleOrder) order).getPriceString();
				String stopPrice = ((SimpleOrder) order).getStopPriceString(); 
				String iceberg = ((SimpleOrder)order).isIceberg()
						? ((SimpleOrder)order).getDisplayQuantity().toString()
						: "";
				String size = ((SimpleOrder)order).getRemainingSize().toString();
				String accBuy = null;
				String accSell = null;
				
				if (actionType.getActionName().equals("BUY"))
					accBuy = ((SimpleOrder)order).getAccount().getName();
				else
					accSell = ((SimpleOrder)order).getAccount().getName();

				// The row status is fixed to Active whatever the order's current status is.
				PrivateBlotterItem item = new SendOutPrivateBlotterItem(hour, 
						segment, pcode, side, size, price, stopPrice, accBuy, 
						accSell, order.getServerOrderID(), actionType, Active.getInstance(), "NPIO", iceberg);
				model.addNewItem(item);		
			}
		} else if (ev instanceof MassiveOutOrderEvent){
			MassiveOutOrderEvent massiveOut = (MassiveOutOrderEvent)ev;
			String hour = new Time(ClockLbl.getInstance().getDate().getTime()).toString();
			String accountId = null;
			// A blank or whitespace-only account id is shown as no account, so "  " becomes null.
			if (massiveOut.getAccountId() != null && !massiveOut.getAccountId().toString().trim().equals(""))
				accountId = massiveOut.getAccountId();
			Segment segment = massiveOut.getSegment();
			Side side = massiveOut.getSide();
			String productType = null;
			// A missing product type stays null instead of becoming a string.
			if (massiveOut.getProductType() != null)
				productType = massiveOut.getProductType().toString();
			
			PrivateBlotterItem item = new MassiveOutPrivateItem(hour, accountId, segment, side, productType);
			model.addNewItem(item);	
		}
	}
	
	/**
	 * Builds one row from the new order of a cancel-replace request. The row shows the server id
	 * of the order being replaced and the new order's full size, not its remaining size.
	 */
	private void replaceSent(GenericEvent ev){
		if (ev instanceof CancelReplaceOrderEvent){
			CancelReplaceOrderEvent crEvent = (CancelReplaceOrderEvent)ev;
			TradeOrder order = crEvent.getNewOrder();
			
			if (order.getSource().equals(OrderSource.AUTOMATIC_BY_EXCEL)) return;
			
			SimpleOrder so = simpleOrder(order);
			String hour = new Time(ClockLbl.getInstance().getDate().getTime()).toString();
			
			String pcode = so.getProductCode();
			Segment segment = getSegment(pcode);
			
	        ActionType actionType = so.getActionType();
			String side = getSideString(actionType.getActionName());
			String price = so.getPriceString();
			String stopPrice = so.getStopPriceString(); 
			String size = so.getSize().toString();		
			String accBuy = null;
		    String accSell = null;
		    if (actionType.getActionName().equals("BUY"))
		    	accBuy = so.getAccount().getName();
		    else
		    	accSell = so.getAccount().getName();
		    
		    String extendedText = "";
		    if (order.haveToPutInBook())
		    	extendedText += orderBookStr;
		    
		    if (order.haveToCancelLastOrder()){
		    	extendedText += cancelPreviousStr;
		    }
		    
			TradeOrder orderToReplace = crEvent.getOrderToReplace();
			String iceberg = so.isIceberg()
					? so.getDisplayQuantity().toString()
					: "";
			// Like cancelSent, the row is timed by the clock label and its status is fixed to
			// Active.
			PrivateBlotterItem item = new SendReplacePrivateBlotterItem(hour, segment, pcode, side, 
					size, price, stopPrice, accBuy, accSell, orderToReplace.getServerOrderID(), 
					actionType, Active.getInstance(), "NPIO", extendedText, iceberg);
			model.addNewItem(item);
		}	
	}
	
	/**
	 * When the order has a non-empty original id, the result is true only if the earlier order is
	 * found and was originated by the logged user; if it is not found the result is false. Without
	 * an original id the check falls back to isTheOrderEmisor on the order itself.
	 */
	private boolean imOriginalEmisor(TradeOrder order){
		
		String me = CoreServiceUtils.getLoggedUser();
		
		if (order.getOriginalOrderId() != null && !"".equals(order.getOriginalOrderId())){
			TradeOrder oldOrder = getOrderByClientOrderId(order.getOriginalOrderId());
			if (oldOrder != null){
				if (me.equals(oldOrder.getOriginatingUser()))
					return true;
				else
					return false;
			}
		} else
			return isTheOrderEmisor(order);
		
		return false;
	}
	
	/**
	 * True when the logged user emitted either this order or the order it replaces.
	 */
	private boolean imInvolved(TradeOrder order){
		if (isTheOrderEmisor(order))
			return true;
		else
			return imOriginalEmisor(order);
	}
	
	
	/**
	 * A ServiceException is logged, and callers get null both when the lookup fails and when no
	 * order matches.
	 */
	private TradeOrder getOrderByClientOrderId(String clientOrderId){
		TradeOrder order = null;
		try {
			OrderService oService = ServiceManager.getInstance().getService(OrderManager.class);
			order = oService.getOrderByClOrdId(clientOrderId);
		} catch (ServiceException e) {
			log.error("", e);
		}
		return order;
	}
	
	/**
	 * Adds an Out row for a cancel response, but only when the user emitted the cancelled order
	 * and the order has an original id. The row time comes from the order stamp.
	 */
	private void processOutOrderResponse(OutOrderResponseEvent event){
		
		TradeOrder order = event.getOrder();
		
		if (!imOriginalEmisor(order) || isAutomaticCancel(order)) return;
		
		long stamp = order.getStamp();
		Time time = new Time(new Date(stamp).getTime());
		String hour = time.toString();
				
		SimpleOrder so = simpleOrder(order);
				
		String pcode = so.getProductCode();
		Segment segment = getSegment(pcode);
		String price = so.getPriceString();
		String stopPrice = so.getStopPriceString(); 
		String size = so.getRemainingSize().toString();		
		ActionType actionType = so.getActionType();
		
	    String side = getSideString(actionType.getActionName());
		String accBuy = null;
	    String accSell = null;
	    if (actionType.getActionName().equals("BUY"))
	    	accBuy = so.getAccount().getName();
	    else
	    	accSell = so.getAccount().getName();
		
	    if (log.isDebugEnabled()) 
	    	log.debug("Creating PrivateBlotterItem for order : " + order.getServerOrderID());
	    // The row status is set to Out rather than taken from the order.
	    PrivateBlotterItem item = new OutPrivateBlotterItem(hour, segment, pcode, side, 
				size, price, stopPrice, accBuy, accSell, order.getServerOrderID(), 
				actionType, Out.getInstance(), "NPIO");
		model.addNewItem(item);
	}
	
}
