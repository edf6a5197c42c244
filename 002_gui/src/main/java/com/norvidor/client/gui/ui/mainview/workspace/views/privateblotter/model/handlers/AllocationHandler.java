/*
 * Turns allocation acknowledgement events into private blotter rows and adds them to the shared
 * model. Pending acks take their fields from the locally stored allocation request, looked up
 * through the allocations service. Other acks take them from the event itself. The row type is
 * then chosen from the pair of trade type and status, and pairs with no matching branch add
 * nothing.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AllocationType;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.AllocationPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.GiveUpPrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterItem;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.allocations.interfaces.AllocationsService;
import com.norvidor.client.services.allocations.manager.AllocationsManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Formatter;

import java.sql.Time;
import java.util.Map;

public class AllocationHandler extends PrivateBlotterHandler {

	/**
	 * These labels are resolved once per handler instance and shared by both type-to-label
	 * mappers.
	 */
	private final String GIVE_UP = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_giveup);
	private final String ALLOCATION = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_allocation);
	private final String UNKNOWN = Lang.instance().getLocalString(I18N.PrivateBlotterView_msg_unknown);
	
	public AllocationHandler(PrivateBlotterModel model) {
		this.model = model;
	}
	
	/**
	 * The event must be an AllocationAckEvent; any other type fails the cast with
	 * ClassCastException.
	 */
	public void processEvent(GenericEvent ev) throws Exception {
		AllocationAckEvent allocation = (AllocationAckEvent) ev;
		String item, price, size, account, tradeType;
		ActionType actionType;
		boolean isToSet = false;
		
		// The pending path overwrites this value before any use, and no other path reads it.
		String originatingUser = "<noValue>";
		AllocationStatus status = allocation.getAllocStatus();
		String orderId = allocation.getOrderId();
		Segment segment = null;

		// Pending acks take their details from the locally stored request, found by alloc id. The
		// lookup returns null when the id is unknown or the service is unavailable, and such an
		// ack adds no row.
		if(status.equals(AllocationStatus.PENDING))
		{
			final ToAllocateOrder order = getToAllocateOrder(allocation.getAllocID());
			if (order == null)
				return;
			item = order.getProductCode();
			segment = CoreServiceUtils.getProductById(item).getSegment();
			price = order.getPrice().toString();
			size = order.getSize().toString();
			actionType = order.getActionType();
			account = order.getAccount().getName();
			// For pending acks, the type label comes from the service's record of the request
			// type, not from the event's trade type.
			tradeType = getAllocTypeString(allocation.getAllocID());
			// isToSet and originatingUser matter only for the pending give-up row. Non-pending
			// rows keep false and read their users from the event.
			isToSet = order.isToSet();
			originatingUser = order.getOriginatingUser();
		}
		else 
		{
			String trdMatchID = null;
			// Give-ups are keyed by alloc id and other types by confirm id. For example, an
			// ALLOCATION ack with a null confirm id is dropped and adds no row.
			if (allocation.getTrdType() == TradeType.GIVEUP)
				trdMatchID = allocation.getAllocID();
			else
				trdMatchID = allocation.getConfirmID();
			if (trdMatchID == null)
				return;
			
			item = allocation.getSymbol();
			segment = CoreServiceUtils.getProductById(item).getSegment();
			price = Formatter.format(allocation.getPrice());
			size = Formatter.format(allocation.getSize());
			actionType = allocation.getSide();
			account = allocation.getAccount();
			tradeType = getTradeTypeAsString(allocation.getTrdType());
			
		}
		
		// java.sql.Time.toString keeps only the time of day in hh:mm:ss form, so the date part of
		// the ack timestamp is dropped.
		String hour = new Time(allocation.getTimestamp().getTime()).toString();

		PrivateBlotterItem privateBlotterItem = null;
		// CONFIRMED ALLOCATION gives an allocation row. PENDING GIVEUP gives a give-up row with
		// the originating user from the stored request and an empty confirming user. CONFIRMED
		// GIVEUP gives a give-up row with both users from the event. Every other pair, such as a
		// PENDING ALLOCATION, leaves the item null.
		if (status.equals(AllocationStatus.CONFIRMED) && allocation.getTrdType() == TradeType.ALLOCATION) {
			privateBlotterItem = new AllocationPrivateBlotterItem(hour,
					segment, item, size, price, account, actionType, status,
					tradeType, allocation.getAllocID(), orderId);
		} else {
			if (allocation.getTrdType() == TradeType.GIVEUP && status.equals(AllocationStatus.PENDING)) {
				privateBlotterItem = new GiveUpPrivateBlotterItem(hour,
						segment, item, size, price, account, actionType, status,
						tradeType, isToSet, originatingUser, "", orderId);
			} else {
				if (allocation.getTrdType() == TradeType.GIVEUP && status.equals(AllocationStatus.CONFIRMED)) {
					privateBlotterItem = new GiveUpPrivateBlotterItem(hour,
							segment, item, size, price, account, actionType,
							status, tradeType, isToSet, allocation.getUsername(),
							allocation.getConfirmingUser(), orderId);
				} 
			} 
		}

		if (privateBlotterItem != null) {
			model.addNewItem(privateBlotterItem);
		}
	}
	
	/**
	 * Any type other than GIVEUP or ALLOCATION, including null, maps to the unknown label.
	 */
	private String getTradeTypeAsString(TradeType type){
		String strType = UNKNOWN;
		if (type == TradeType.GIVEUP)
			strType = GIVE_UP;
		else if (type == TradeType.ALLOCATION)
			strType = ALLOCATION;
		return  strType;		
	}

	/**
	 * A null type, which getAllocType returns when the service is unavailable, falls through to
	 * the unknown label.
	 */
	private String getAllocTypeString(String allocID){
		AllocationType type = getAllocType(allocID);
		String strType = UNKNOWN;
		if (type == AllocationType.GiveUp)
			strType = GIVE_UP;
		else if (type == AllocationType.Allocation)
			strType = ALLOCATION;
		return strType;
	}
		
	/**
	 * Service unavailability is logged and turned into null, and processEvent then adds no row.
	 */
	private ToAllocateOrder getToAllocateOrder(String allocID){
		AllocationsService allocService = null;
		try {
			allocService = ServiceManager.getInstance().getService(AllocationsManager.class);			
			Map<String, ToAllocateOrder> allReqIdByOrder = allocService.getAllReqIdByOrder();
			return allReqIdByOrder.get(allocID);
		} catch (UnAvailableServiceException e) {
			log.error("", e);
			return null;
		}
	}
	private AllocationType getAllocType(String allocID){
		AllocationsService allocService = null;
		try {
			allocService = ServiceManager.getInstance().getService(AllocationsManager.class);
			return allocService.getRequestTypeForAllocReqId(allocID);
		} catch (UnAvailableServiceException e) {
			log.error("", e);
			return null;
		}
	}

}
