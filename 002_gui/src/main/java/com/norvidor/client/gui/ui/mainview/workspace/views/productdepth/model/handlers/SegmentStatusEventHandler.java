/*
 * Turns a market status event into a segment-status update for the depth view. The event's segment
 * id and exchange code are combined into a Segment, which is compared with the segment of the
 * product currently selected in the model. Only on a match does it tell the view whether the
 * segment is disconnected and then reload the model for that product.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.handlers;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.SegmentStatusHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentStatusEventHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(SegmentStatusEventHandler.class);

	private ProductDepthModel productDepthModel;

	public SegmentStatusEventHandler(ProductDepthModel prodDepthModel) {
		this.productDepthModel = prodDepthModel;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		log.info(this.getClass().getName() + "processEvent() : " + ev);
		MarketStatusEvent mktStatusEvent = (MarketStatusEvent) ev;
		String segmentId = mktStatusEvent.getSegment();
		MarketStatus status = mktStatusEvent.getStatus();
		String exchange = mktStatusEvent.getExchangeCode();
		Segment segment = Segment.newSegment(segmentId, exchange);
		processSegmentStatus(segment, status);
	}

	private void processSegmentStatus(Segment segment, MarketStatus status) {
		try {
			String pid = productDepthModel.getCurrentSelectedProduct();
			// The product is looked up through the ProductManager service on every event. A
			// NoSuchProductException is treated as there being no selected product and is only
			// logged at debug level.
			ProductManager productManager = ServiceManager.getInstance().getService(ProductManager.class);
			IProduct product = productManager.getProduct(pid);
			if (product.getSegment().equals(segment)) {
				// The check uses ==, so the view gets true only for the very DISCONNECTED_STATUS
				// instance; any other status passes false.
				this.productDepthModel.getView().updateSegmentStatus(status == SegmentStatusHelper.DISCONNECTED_STATUS);
				productDepthModel.updateModelFor(pid);
			}
		} catch (NoSuchProductException e) {
			log.debug("No selected product.");
		} catch (ServiceException e) {
			log.error("", e);
		}
	}

}
