/*
 * Listens for service-ready events and, only when the ready service is PerspectiveManager, asks
 * the model to register itself as focus observer on every perspective. Ready events for other
 * services are ignored.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;

public class FocusObserverHandler extends GenericEventHandler {
	
	private MainWindowModel model;

	public FocusObserverHandler(MainWindowModel model) {
		this.model = model;
	}
	
	@Override	
	public void processEvent(GenericEvent ev) throws Exception {
			ServiceReadyEvent readyEvt = (ServiceReadyEvent)ev;
			
			if(readyEvt.getServiceClass().equals (PerspectiveManager.class)){
				model.setAsFocusObserverForAllPerspectives();
			}
	}

}
