/*
 * Blanks the depth model when a rejected market-data request was aimed at the depth view for the
 * product currently selected, so the view stops showing stale levels.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;

import java.util.ArrayList;

public class MarketDataRejectedHandler extends GenericEventHandler {
	private ProductDepthModel model;

	public MarketDataRejectedHandler(ProductDepthModel model) {
		this.model = model;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		MarketDataRqRejectEvent depthEvent = (MarketDataRqRejectEvent) ev;
		if (depthEvent.isToDepth() && model.getCurrentSelectedProduct() != null && model.getCurrentSelectedProduct().equals(depthEvent.getSymbol())) {
			// Empty bid and offer lists clear both sides, and the title is marked: a selected
			// product ABC is shown as "ABC (Error)".
			model.updateModel(new ArrayList<>(), new ArrayList<>(), model.getCurrentSelectedProduct() + " (Error)");
		}

	}
}
