/*
 * Reacts to depth change events by asking the products model to refresh the depth of the event's
 * pid, but only when the model already holds depth for that pid, so other pids are ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.DepthChangeEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * It handles the products depth updates.
 */
public class DepthUpdateHandler extends GenericEventHandler {
	
	private static final Log log = LogFactory.getLog(DepthUpdateHandler.class);
	
	/**
	 * The model
	 */
	private ProductsModel model;
	
	/**
	 * Constructor
	 * @param model
	 */
	public DepthUpdateHandler(ProductsModel model) {
		this.model = model;
	}
	
	/**
	 * Handles the depth updates
	 * @param genericEvent
	 */
	public void processEvent(GenericEvent genericEvent) throws Exception {
		// The cast throws ClassCastException if this handler is ever given an event that is not a
		// DepthChangeEvent.
		DepthChangeEvent event = (DepthChangeEvent) genericEvent;
		String pid = event.getPid();
		if(model.hasDepth(pid))
			model.refreshDepth(pid);
	}
}
