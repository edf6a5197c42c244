/*
 * Model for one allocation or give-up dialog, bridging the event bus, the allocations service and
 * the view. The constructor subscribes it to trade-report, ack and reject events. inform then
 * sends each event to whichever local handler is registered for that event's type.
 * askForInitialData requests the trade list under a fresh request ID and shows a waiting cursor
 * until a report or a reject arrives. allocate sends allocation requests for the view's selected
 * orders. It first registers every allocation ID, with its object and type, in the service, and
 * AllocationAckHandler later relies on those records.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.common.order.AllocationRequest;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AllocationType;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.events.internal.BusinessReject;
import com.norvidor.client.events.internal.TradeReportEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.services.allocations.manager.AllocationsManager;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AllocationOperationsModel extends DefaultModel {

	private static final Log log = LogFactory.getLog(AllocationOperationsModel.class);

	private AbstractAllocationDialog view;
	private String requestId = "";
	private EventService eventService;
	/**
	 * Local dispatch table from event class to handler. Only types registered here are forwarded
	 * by inform.
	 */
	private HandlersManagerClient handlersManager = new HandlersManagerClient();

	private boolean isAllocation = false;
	private TradeReportHandler tradeReportHandler = null;
	private GenericEventHandler errorHandler = null;

	AllocationOperationsModel(AbstractAllocationDialog view, boolean isAllocation) {
		this.view = view;
		eventService = EventService.getInstance();
		subscribeManagersEvents();
		setAllocation(isAllocation);
		handlersManager.addHandlerFor(new AllocationAckHandler(this), AllocationAckEvent.class);
	}

	@Override
	public void inform(GenericEvent event) {
		// Events are dropped while there is no view. Types with no registered handler are also
		// dropped, even when subscribed.
		if (getView() != null) {
			if (handlersManager.hasHandlerFor(event)) {
				handlersManager.updateEvent(event);
			}
		}
	}

	@Override
	public void askForInitialData() {
		getView().displayWaitingCursor();
		String requestId = getNextAllocationReqID();

		// The trade-report handler is created once and only retargeted afterwards, so repeated
		// refreshes do not stack duplicate handlers.
		addReportHandler(requestId);

		addErrorHandler();

		// The request ID is registered with the report handler before the request is sent, so an
		// early report is not missed.
		if (isAllocation()) {
			getAllocService().sendRequestForTradesAllocations(requestId);
		} else {
			getAllocService().sendRequestForTradesGiveups(requestId);
		}
	}

	private void addReportHandler(String requestId) {

		if (tradeReportHandler == null) {
			tradeReportHandler = new TradeReportHandler(requestId, this);
			handlersManager.addHandlerFor(tradeReportHandler, TradeReportEvent.class);
		} else {
			tradeReportHandler.setRequestId(requestId);
		}

	}

	private void addErrorHandler() {
		if (errorHandler == null) {

			errorHandler = new GenericEventHandler() {
				public void processEvent(GenericEvent ev) throws Exception {
					// A business reject only restores the normal cursor, ending the wait started
					// in askForInitialData.
					getView().displayDefaultCursor();
				};
			};
			handlersManager.addHandlerFor(errorHandler, BusinessReject.class);
		}
	}

	public String getRequestId() {

		String requestId;

		// Reads and writes of the request ID lock on the model, so event threads and the GUI
		// thread see a consistent value.
		synchronized (this) {
			requestId = this.requestId;
		}

		return requestId;
	}

	@Override
	public void clearInitialData() {
		// Clearing sets the request ID to null, so getRequestId may then return null instead of
		// its initial empty string.
		getView().cleanTableModel();
		setRequestId(null);

	}

	@Override
	public void clearHandlers() {
		// Only the trade-report handler is removed. The ack and reject handlers stay registered.
		handlersManager.removeThisHandler(tradeReportHandler);
	}

	private void subscribeManagersEvents() {

		try {
			eventService.subscribe(TradeReportEvent.class, this);
			eventService.subscribe(AllocationAckEvent.class, this);
			eventService.subscribe(BusinessReject.class, this);
		} catch (InvalidEventTypeException e) {
			// A failed subscription is logged but not thrown, so the model is still built and
			// simply receives no events of the failed type.
			log.error(e, e);
		}

	}

	public void setRequestId(String requestId) {
		synchronized (this) {
			this.requestId = requestId;
		}

	}

	public AbstractAllocationDialog getView() {
		return view;
	}

	public String getNextAllocationReqID() {
		// Each call draws a new ID from the shared generator. The allocation or give-up ID kind
		// follows the mode fixed at construction.
		if (isAllocation) {
			return TradeReportRequestIdUtil.getInstance().getIdForAllocation();
		}
		return TradeReportRequestIdUtil.getInstance().getIdForGiveUp();
	}

	void allocate() {
		List<AllocationRequest> requests = view.getOrdersToBeAllocated();
		for (AllocationRequest request : requests) {
			allocate(request);
		}
	}

	private void allocate(AllocationRequest request) {
		// The type here comes from the view's flag, not from this model's isAllocation field.
		AllocationType allocType = view.isAllocation() ? AllocationType.Allocation : AllocationType.GiveUp;
		String allocID = getNextAllocationReqID();
		request.getTrade().setAllocID(allocID);

		// Every ID is recorded twice, once with its object and once with its type. The type record
		// is what AllocationAckHandler reads when an ack arrives.
		getAllocService().addReqIdFor(allocID, request.getTrade());
		getAllocService().addReqIdFor(allocID, allocType);

		// Each target allocation gets its own ID. For example, a trade split over 2 accounts uses
		// 3 IDs: one for the trade and one for each account.
		for (ToAllocateOrder itemTao : request.getAllocations()) {
			String indivAllocID = getNextAllocationReqID();
			itemTao.setAllocID(indivAllocID);
			getAllocService().addReqIdFor(indivAllocID, itemTao);
			getAllocService().addReqIdFor(indivAllocID, allocType);
		}
		// The request is sent only after all IDs are registered, so acks for any of them can be
		// resolved.
		getAllocService().sendAllocationRequestEvtFor(request, allocType);
	}

	public AllocationsManager getAllocService() {
		AllocationsManager allocService = null;
		try {
			allocService = ServiceManager.getInstance().getService(AllocationsManager.class);
		} catch (UnAvailableServiceException e) {
			// If the service is unavailable, the error is logged and null is returned, so callers
			// must cope with a null service.
			log.error("", e);
		}
		return allocService;
	}

	private void setAllocation(boolean isAllocation) {
		this.isAllocation = isAllocation;
	}

	public boolean isAllocation() {
		return isAllocation;
	}

}
