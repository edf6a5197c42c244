/*
 * Builds private blotter rows for block trades from two event kinds and adds them to the shared
 * model. An order-confirmed response is filtered by status and by whether either side has an
 * account. When confirmed, it yields one row per present side; when received, it yields a single
 * row carrying both sides. A confirmation event is joined with the stored order fetched by trade
 * match id and yields one row for the event's side, stamped with the clock label's time. Events of
 * any other type are ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BlockTradeConfirmationEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.gui.ui.mainview.view.ClockLbl;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.BlockTradePrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Side;

import java.sql.Time;
import java.util.Date;

public class BlockTradeHandler extends PrivateBlotterHandler
{

	public BlockTradeHandler(PrivateBlotterModel model) 
	{
		this.model = model;
	}
	
	public void processEvent(GenericEvent ev) throws Exception 
	{
		 if (ev instanceof BTOrderConfirmedResponseEvent) 
		  {
			  BlockTradeOrder bt = (BlockTradeOrder)((BTOrderConfirmedResponseEvent)ev).getOrder();
			  
			  log.info("processEvent(): BTOrderConfirmedResponseEvent[status=" + bt.getStatus() + ",accountId="+((BTOrderConfirmedResponseEvent)ev).getAccountId() +"]");
			  
			  // Rejected orders produce no row. Received orders produce no row unless the event is
			  // marked as a response.
			  if ((bt.getStatus() instanceof Rejected) || 
				   ((bt.getStatus() instanceof Received ) && !((BTOrderConfirmedResponseEvent)ev).isResponse())){
				    return;
		      }
			  if ((bt.getStatus() instanceof Out)){
				    return;
			 }
			  
			  String item = bt.getProductCode();
			  Segment segment = CoreServiceUtils.getProductById(item).getSegment();
			  
			  String orderId = ((BTOrderConfirmedResponseEvent)ev).getTrdMatchId();
			  String price      = bt.getPrice().toString();
			  String size       = bt.getSize().toString();
			  // Account ids are read from the AccountID entry of each side group and resolved to
			  // names through getAccountName.
			  String buyers     = getAccountName(bt.getSidesGroup().getBuySideHash().get("AccountID"));
		      String sellers    = getAccountName(bt.getSidesGroup().getSellSideHash().get("AccountID"));
			  // On this path the row time comes from the order's stamp; the confirmation path uses
			  // the clock label instead.
			  Time time         = new Time(bt.getStamp());
			  
			  Status status = bt.getStatus();
			  String tradeId = ((BTOrderConfirmedResponseEvent)ev).getTradeId();
			 
			      // Drops the event when neither side has an account: buyers null or empty, and
			      // sellers null, empty or "-". A "-" seller counts as no seller, but a "-" buyer
			      // does not.
			      if (  (buyers == null || buyers.equals("")) && (sellers == null || sellers.equals("") || sellers.equals("-")) )
						return;
			   
					 if (status instanceof Confirmed) 
					  {
						
							// A confirmed response for an order this user originated adds no row.
							// If the stored order is missing or is not a block trade, the trace is
							// printed and processing continues as if the user had not originated
							// it.
							try {
								BlockTradeOrder order = getStoredBlockTradeOrder(orderId);
								
								if (isTheOrderEmisor(order)){
									log.debug("Ignoring own Confirmed order");
									return;
								}
							} catch (NoSuchOrderException e) {
								e.printStackTrace();
							}
							 
						   // Each present side gets its own row, with the other side null and the
						   // matching action singleton, so a trade with both sides adds two rows.
						   // A null trade id becomes an empty business id.
						   if(buyers != null && !buyers.equals(""))
						   {
							   PrivateBlotterItem privateBlotterItem = new BlockTradePrivateBlotterItem(time.toString(), segment, item, size, price, buyers, null, orderId, status, BuyAction.getInstance(), "Block Trade",bt.getUserName());
						       ((BlockTradePrivateBlotterItem)privateBlotterItem).setBusinessId(tradeId==null?"":tradeId);
						       model.addNewItem(privateBlotterItem);
						   }
						   
						   if(sellers != null && !sellers.equals("") && !sellers.equals("-"))
						   {
							   PrivateBlotterItem privateBlotterItem = new BlockTradePrivateBlotterItem(time.toString(), segment, item, size, price, null, sellers, orderId, status, SellAction.getInstance(), "Block Trade",bt.getUserName());
						       ((BlockTradePrivateBlotterItem)privateBlotterItem).setBusinessId(tradeId==null?"":tradeId);
						       model.addNewItem(privateBlotterItem);
						   }
						   
					  } 
					  else if(status instanceof Received) 
					  {
						  // Received rows carry both sides and a null action, and no business id
						  // is set on them.
						  PrivateBlotterItem privateBlotterItem = new BlockTradePrivateBlotterItem(time.toString(), segment, item, size, price, buyers, sellers, orderId, status, null, "Block Trade",bt.getUserName());
					      model.addNewItem(privateBlotterItem);
					  } 
					  else 
						  throw new IllegalArgumentException("Unexpected status : " + status);
			  }
		  else if (ev instanceof BlockTradeConfirmationEvent) 
		  {
			   final BlockTradeConfirmationEvent bt = (BlockTradeConfirmationEvent)ev;
			   // Throws NoSuchOrderException when the stored order cannot be fetched or is not a
			   // block trade. The exception leaves processEvent, and no row is added.
			   BlockTradeOrder order = getStoredBlockTradeOrder(bt.getTrdMatchId());
			   log.info("processEvent(): BlockTradeConfirmationEvent[status=" + order.getStatus() + ",accId="+bt.getAccId() +"]");
			   
			   // Server time used
			   Date serverTime = ClockLbl.getInstance().getDate();
			   Time time = new Time(serverTime.getTime());
			   
			   String item = order.getProductCode();
			   Segment segment = CoreServiceUtils.getProductById(item).getSegment();
			   
			   String size           = order.getSize().toString();
			   String price          = order.getPrice().toString();
			   // Only the account of the event's side is filled, and the other side stays null. A
			   // side that is neither BUY nor SELL leaves both sides null and still gets
			   // SellAction.
			   String buyers         = bt.getSide() == Side.BUY ? bt.getAccId() : null;
			   String sellers        = bt.getSide() == Side.SELL ? bt.getAccId() : null;
			   String orderId        = bt.getTrdMatchId();
			   // A confirmed event gets a null status; an unconfirmed one is shown as Out.
			   Status status         = bt.isConfirmed() ? null : Out.getInstance();
			   String userName       =bt.getUser();
			   ActionType actionType = bt.getSide() == Side.BUY ? BuyAction.getInstance() : SellAction.getInstance();    
			   
			   PrivateBlotterItem privateBlotterItem = new BlockTradePrivateBlotterItem(time.toString(), segment, item, size, price, buyers, sellers, orderId, status, actionType, "Block Trade", userName);
			   model.addNewItem(privateBlotterItem);
		  }
	}

	/**
	 * Both a service failure and a stored order of another type become NoSuchOrderException, since
	 * the ClassCastException from the cast is caught inside the try.
	 */
	private BlockTradeOrder getStoredBlockTradeOrder(String orderId)
			throws NoSuchOrderException {
		BlockTradeOrder order = null;
		try {
			   OrderService oService = ServiceManager.getInstance().getService(OrderManager.class);
			   order = (BlockTradeOrder)oService.getSrvOrderById(orderId);
			} catch (ClassCastException ex) {
				throw new NoSuchOrderException(orderId);
				} catch (ServiceException e) {
				
					throw new NoSuchOrderException(orderId);
				}
		return order;
	}
	
	
	/**
	 * Tells whether the logged user originated the given order.
	 */
	@Override
	protected boolean isTheOrderEmisor(TradeOrder order) {
		// The logged user is the receiver of equals, so a null originating user yields false
		// rather than throwing; a null logged user would throw NullPointerException.
		String me = CoreServiceUtils.getLoggedUser();
		if(me.equals(order.getOriginatingUser()))
		{
			return true;
		}	
		return false;
	}
}
