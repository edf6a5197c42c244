/*
 * Chooses the foreground and background ColorPair for an order-book table row from a TradeOrder. A
 * halted product segment overrides everything. Otherwise the order's Status picks the pair, and
 * the filled, partially filled, partially executed and out-partially-filled states are split into
 * sell and any other action. Active orders are split further: order types that need a stop price
 * get STOP_ORDER, and CPX limit orders consult the ProductManager service for the product's
 * trading-session phase. Every pair is built once in the constructor from ColorSettings, so each
 * call returns one of this provider's stored instances.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Active;
import com.norvidor.client.arch.common.order.status.CancelPending;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Filled;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.OutPartiallyFilled;
import com.norvidor.client.arch.common.order.status.PartiallyExecuted;
import com.norvidor.client.arch.common.order.status.PartiallyFilled;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Replaced;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.status.Suspended;
import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.SegmentStatusHelper;

import java.awt.Color;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderStoreColorProvider {
	
	private static final Log log = LogFactory.getLog(OrderStoreColorProvider.class);
	
	/**
	 * One pair per displayed state, fixed at construction; getColors hands out these references
	 * instead of building new pairs.
	 */
	private final ColorPair HALTED;
	private final ColorPair ACTIVE;
	private final ColorPair FILLED_SELL;
	private final ColorPair FILLED_BUY;
	private final ColorPair OUT;
	private final ColorPair SUSPENDED;
	private final ColorPair PARTIALLY_FILLED_SELL;
	private final ColorPair PARTIALLY_FILLED_BUY;
	private final ColorPair UNCONFIRMED;
	private final ColorPair REJECTED;
	private final ColorPair CANCEL_PENDING;
	private final ColorPair PARTIALLY_EXECUTED_SELL;
	private final ColorPair PARTIALLY_EXECUTED_BUY;
	private final ColorPair OUT_PARTIALLY_FILLED_SELL;
	private final ColorPair OUT_PARTIALLY_FILLED_BUY;
	private final ColorPair RECEIVED;
	private final ColorPair CONFIRMED;
	private final ColorPair REPLACED;
	private final ColorPair STOP_ORDER;
	private final ColorPair CPX_ORDER;
	
	public OrderStoreColorProvider () {
		HALTED = new ColorPair (ColorSettings.HALTED_FG, ColorSettings.HALTED_BG);
		
		ACTIVE = new ColorPair (ColorSettings.ORDER_STORE_TABLE_ACTIVE_FOREGROUND,
								ColorSettings.ORDER_STORE_TABLE_ACTIVE_ODD_BACKGROUND);
		
		FILLED_SELL = new ColorPair (ColorSettings.ORDER_STORE_TABLE_FILLED_FOREGROUND,
									 ColorSettings.ORDER_STORE_TABLE_FILLED_SELL_BACKGROUND);
		
		FILLED_BUY = new ColorPair (ColorSettings.ORDER_STORE_TABLE_FILLED_FOREGROUND,
									ColorSettings.ORDER_STORE_TABLE_FILLED_BUY_BACKGROUND);
		
		OUT = new ColorPair (ColorSettings.ORDER_STORE_TABLE_OUT_FOREGROUND,
							 ColorSettings.ORDER_STORE_TABLE_OUT_BACKGROUND);
		
		SUSPENDED = new ColorPair (ColorSettings.ORDER_STORE_TABLE_SUSPENDED_FOREGROUND,
								   ColorSettings.ORDER_STORE_TABLE_SUSPENDED_BACKGROUND);
		
		PARTIALLY_FILLED_SELL = new ColorPair (ColorSettings.ORDER_STORE_TABLE_PARTIALLY_FILLED_FOREGROUND,
											   ColorSettings.ORDER_STORE_TABLE_PARTIALLY_FILLED_SELL_BACKGROUND);
		
		PARTIALLY_FILLED_BUY = new ColorPair (ColorSettings.ORDER_STORE_TABLE_PARTIALLY_FILLED_FOREGROUND,
											  ColorSettings.ORDER_STORE_TABLE_PARTIALLY_FILLED_BUY_BACKGROUND);
		
		UNCONFIRMED = new ColorPair (ColorSettings.ORDER_STORE_TABLE_UNCONFIRMED_FOREGROUND,
									 ColorSettings.ORDER_STORE_TABLE_UNCONFIRMED_BACKGROUND);
		
		REJECTED = new ColorPair (ColorSettings.ORDER_STORE_TABLE_REJECTED_FOREGROUND,
								  ColorSettings.ORDER_STORE_TABLE_REJECTED_BACKGROUND);
		
		CANCEL_PENDING = new ColorPair (ColorSettings.ORDER_STORE_TABLE_CANCEL_PENDING_FOREGROUND,
										ColorSettings.ORDER_STORE_TABLE_CANCEL_PENDING_BACKGROUND);
		
		PARTIALLY_EXECUTED_SELL = new ColorPair (ColorSettings.ORDER_STORE_TABLE_PARTIALLY_EXECUTED_FOREGROUND,
							                     ColorSettings.ORDER_STORE_TABLE_PARTIALLY_EXECUTED_SELL_BACKGROUND);
		
		PARTIALLY_EXECUTED_BUY = new ColorPair (ColorSettings.ORDER_STORE_TABLE_PARTIALLY_EXECUTED_FOREGROUND,
								                ColorSettings.ORDER_STORE_TABLE_PARTIALLY_EXECUTED_BUY_BACKGROUND);
		
		OUT_PARTIALLY_FILLED_SELL = new ColorPair (ColorSettings.ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_FOREGROUND,
							                       ColorSettings.ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_SELL_BACKGROUND);
		
		OUT_PARTIALLY_FILLED_BUY = new ColorPair (ColorSettings.ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_FOREGROUND,
								                  ColorSettings.ORDER_STORE_TABLE_OUT_PARTIALLY_FILLED_BUY_BACKGROUND);
		
		RECEIVED = new ColorPair (ColorSettings.ORDER_STORE_TABLE_RECEIVED_FOREGROUND,
								  ColorSettings.ORDER_STORE_TABLE_RECEIVED_BACKGROUND);
		
		CONFIRMED = new ColorPair (ColorSettings.ORDER_STORE_TABLE_CONFIRMED_FOREGROUND,
								   ColorSettings.ORDER_STORE_TABLE_CONFIRMED_BACKGROUND);
		
		// REPLACED takes a fixed light gray background instead of a ColorSettings entry, so
		// changing the settings does not affect it.
		REPLACED = new ColorPair (ColorSettings.ORDER_STORE_TABLE_ACTIVE_FOREGROUND,
								  Color.LIGHT_GRAY);
		
		// STOP_ORDER and CPX_ORDER are built from the same foreground and background settings, so
		// the two states render identically unless one of them is changed here.
		STOP_ORDER = new ColorPair (ColorSettings.ORDER_STORE_TABLE_ACTIVE_FOREGROUND,
				  					ColorSettings.ORDER_STORE_TABLE_REPLACED_BACKGROUND);
		CPX_ORDER = new ColorPair (ColorSettings.ORDER_STORE_TABLE_ACTIVE_FOREGROUND,
									ColorSettings.ORDER_STORE_TABLE_REPLACED_BACKGROUND);
	}
	
	/**
	 * The order's product code goes straight to SegmentStatusHelper; the order counts as halted
	 * when that segment is reported unavailable.
	 */
	private boolean isContractHalted(TradeOrder to) {
		String pid = to.getProductCode();
		return SegmentStatusHelper.isSegmentUnavailable(pid);
	}
	
	/**
	 * Tests run in a fixed order: halted first, then status, then stop and CPX only within Active.
	 * Any status that no branch matches falls back to UNCONFIRMED after an error log.
	 */
	public ColorPair getColors(TradeOrder to) {
		// Computed before the halted check but used only in the Active branch.
		boolean stop = to.getOrderType().isStopPriceRequired();
		// Checked before the status, so a halted segment wins over every status, including stop
		// and CPX orders.
		if (isContractHalted(to)) { return HALTED; }
		Status status = to.getStatus();
		ActionType actionType = to.getActionType();
		// Most branches compare identity against shared status instances, so a status object that
		// is not that exact instance falls through to the fallback.
		if (status == Active.getInstance()) {
			if (stop) {
				return STOP_ORDER;
			}
			
			// Reached only for non-stop orders, because the stop test returns first.
			if (to instanceof LimitOrder && ((LimitOrder) to).isCpx()) {
		            
					try {
						// The service and the product are looked up on every call for an active
						// CPX limit order, not cached.
						ProductManager productManager =
								ServiceManager.getInstance().getService(ProductManager.class);
						IProduct p = productManager.getProduct(to.getProductCode());

						// Worked cases: phase CPX with a null price gives ACTIVE; any other phase
						// with a price set gives ACTIVE; any other phase with a null price falls
						// out to CPX_ORDER.
						if ((TradingSessionPhase.CPX.equals(p.getTradingSession().getPhase()) || 
							 (((LimitOrder) to).getPrice() != null))) {
							return ACTIVE;
						}
					} catch (UnAvailableServiceException | NoSuchProductException e) {            
					   // A missing service or product does not propagate; the row simply shows the
					   // CPX colors.
					   return CPX_ORDER;
					}					
				return CPX_ORDER;
			}			
			return ACTIVE;			
			
		} else if (status == Filled.getFilledInstance()) {
			// Only the SellAction instance counts as sell; every other action, including null,
			// gets the buy color.
			return actionType == SellAction.getInstance() ? FILLED_SELL : FILLED_BUY;
		} else if (status == Out.getInstance()) {
			return OUT;
		} else if (status == Suspended.getInstance()) {
			return SUSPENDED;
		} else if (status == PartiallyFilled.getInstance()) {
			return actionType == SellAction.getInstance() ? PARTIALLY_FILLED_SELL : PARTIALLY_FILLED_BUY ;
		} else if (status == UnConfirmed.getInstance()) {
			return UNCONFIRMED;
		} else if (status instanceof Rejected) {
			return REJECTED ;
		} else if (status == CancelPending.getInstance()) {
			return CANCEL_PENDING;
		} else if (status == PartiallyExecuted.getInstance()) {
			return actionType == SellAction.getInstance() ? PARTIALLY_EXECUTED_SELL : PARTIALLY_EXECUTED_BUY;
		} else if (status == OutPartiallyFilled.getOutPartiallyFilledInstance()) {
			return actionType == SellAction.getInstance() ? OUT_PARTIALLY_FILLED_SELL : OUT_PARTIALLY_FILLED_BUY;
		} else if (status == Received.getInstance()) {
			return RECEIVED;
		} else if (status == Confirmed.getInstance()) {
			return CONFIRMED;
		} else if (status == Replaced.getInstance()) {
			return REPLACED;
		}
		// A null status also reaches this point, because every comparison and the instanceof test
		// fail for null.
		log.error("Could not calculate colors for order " + to);
		return UNCONFIRMED;
	}
	
	/**
	 * Builds a provider and colors a fresh LimitOrder set to Active; the returned pair is
	 * discarded.
	 */
	public static void main(String[] args) {
		OrderStoreColorProvider cp = new OrderStoreColorProvider();
		
		TradeOrder to = new LimitOrder();
		to.setStatus(Active.getInstance());
		cp.getColors(to);
		
	}
}
