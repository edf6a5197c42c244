/*
 * Receives account-added events for an order store but acts on none of them: the constructor keeps
 * no reference to the model, and processEvent returns at once.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;

public class AccountAddedHandler extends GenericEventHandler
{
	public AccountAddedHandler(OrderStoreModel model)
	{
		super();
		
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception 
	{
		
	}

	
}
