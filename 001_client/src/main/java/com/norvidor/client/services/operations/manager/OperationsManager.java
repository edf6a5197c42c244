/*
 * Service that sends trade cancel requests. sendCancelRequest builds a TradeCancelRequestEvent
 * from the legs and sends it through the registered EventDispatcher. Unless the cancel is forced,
 * it also publishes the event on the internal bus. The subscription and handler hooks are empty,
 * so start and stop only mark the service ready or stopped.
 */
package com.norvidor.client.services.operations.manager;

import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.services.operations.interfaces.OperationsService;
import com.norvidor.client.util.Pair;

public class OperationsManager extends DefaultServiceImpl implements OperationsService{

	@Override
	public void start() throws ServiceException {
		initHandlers();
		subscribeEvents();
		serviceReady();
	}

	@Override
	public void stop() throws ServiceException {
		serviceStopped();
		unsubscribeEvents();
		clearHandlers();
	}

	public void subscribeEvents() throws ServiceException {
	}

	public void unsubscribeEvents() throws ServiceException {
	}

	protected void initHandlers() {
	}

	protected void clearHandlers() {
	}

	@Override
	public void setReady() throws ServiceException {
	}
	
	@Override
	public void sendCancelRequest(Pair<AvailableTrade> tradeLegs, boolean forced) throws ServiceException {
		try {
			TradeCancelRequestEvent ev = new TradeCancelRequestEvent(tradeLegs,forced);
			SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(ev);	
			// Forced cancels go only to the dispatcher. Unforced ones also reach internal
			// listeners, but only after the send succeeded, because a ConnectionException skips
			// this step.
			if(!forced) {
				InternalEventService.getInstance().publish(ev);		
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
			throw new ServiceException(e);			
		}
	}



}
