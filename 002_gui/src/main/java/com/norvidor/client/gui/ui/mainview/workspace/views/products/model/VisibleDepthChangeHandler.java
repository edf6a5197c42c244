package com.norvidor.client.gui.ui.mainview.workspace.views.products.model;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used during notification of depth changes. It reopens the depth since the visible range has changed.
 */
public class VisibleDepthChangeHandler extends GenericEventHandler {
	
	private static final Log log = LogFactory.getLog(VisibleDepthChangeHandler.class);
	
	/**
	 * The model
	 */
	private ProductsModel model;
	
	/**
	 * Constructor
	 * @param model
	 */
	public VisibleDepthChangeHandler(ProductsModel model) {
		// processEvent reaches the view through this model; every event received reopens the
		// depth, whatever the event contains.
		this.model = model;
	}
	
	/**
	 * Reopens the depth when the visible range has changed
	 * @param event
	 */
	public void processEvent(GenericEvent event) throws Exception {
		//the range has changed so the depth must be refreshed. unsubscribe and subscribe.
		model.getView().reopenDepth();
	}
}
