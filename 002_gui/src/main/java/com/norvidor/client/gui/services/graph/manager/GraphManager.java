/*
 * Implements the graph service by wrapping a product's id in a trade-history request event and
 * sending it through the shared event dispatcher. The start and stop methods only report the
 * service's lifecycle state to the base class.
 */
package com.norvidor.client.gui.services.graph.manager;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.external.ProductTradeHistoryRequestEvent;
import com.norvidor.client.gui.services.graph.interfaces.GraphService;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GraphManager extends DefaultServiceImpl implements GraphService {

	private static final Log log = LogFactory.getLog(GraphManager.class);

	@Override
	public void sendTradeHistoryRequest(IProduct product) {
		try {
			// The request id comes from TradeReportRequestIdUtil.getIdForGraph, and product must
			// be non-null because its id is read before the event is sent.
			SingletonRegistry.getSingleton(EventDispatcher.class).sendEvent(
					new ProductTradeHistoryRequestEvent(TradeReportRequestIdUtil.getInstance().getIdForGraph(), product.getId()));
		} catch (ConnectionException e) {
			// A ConnectionException is only logged, so the caller cannot tell that the request was
			// not sent.
			log.error(e, e);
		}
	}

	public void start() {
		serviceReady();
	}

	public void stop() {
		serviceStopped();
	}
}
