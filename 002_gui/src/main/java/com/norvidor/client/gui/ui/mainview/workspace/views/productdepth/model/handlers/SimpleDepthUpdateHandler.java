/*
 * Applies incoming depth changes to the depth model for the selected product. An update whose
 * aggregation mode differs from the model's book mode is dropped. A matching update has its best
 * bid and offer indexes handed to the model through SwingTools.invokeLater instead of being
 * applied on the calling thread.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.DepthChangeEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.util.DepthChangeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleDepthUpdateHandler extends GenericEventHandler {
	private static final Log log = LogFactory.getLog(SimpleDepthUpdateHandler.class);
	private ProductDepthModel model;

	public SimpleDepthUpdateHandler(ProductDepthModel model) {
		this.model = model;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		DepthChangeEvent depthEvent = (DepthChangeEvent) ev;
		String pid = depthEvent.getPid();
		if (log.isDebugEnabled()) {
			log.debug("Checking depth MD compatibility : received " + depthEvent.getReqId() + " and I am " + (this.model.getAggregatedBook() ? " aggregated" : "nonaggregated"));
		}
		// An aggregated update reaching a non-aggregated model, or the reverse, returns here, so
		// one book type never overwrites the other.
		if (model.getAggregatedBook() != depthEvent.isAggregated()) {
			if (log.isDebugEnabled()) {
				log.debug("..therefore discarding MD.");
			}
			return;
		}
		DepthChangeUnit unit = depthEvent.getDepthChangeUnit();
		String selectedProd = model.getCurrentSelectedProduct();
		if (selectedProd != null && selectedProd.equals(pid)) {
			// The lambda captures this event's unit and pid, so the deferred update uses them and
			// not whatever arrives later.
			SwingTools.invokeLater(() -> model.updateModel(unit.getBestBIDidx(), unit.getBestOFFERidx(), pid));
		}
	}
}
