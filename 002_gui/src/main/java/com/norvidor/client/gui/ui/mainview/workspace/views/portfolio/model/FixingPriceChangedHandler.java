/*
 * Reacts to product-property change events by copying a new fixing price into the portfolio model,
 * but only when the product is one of the loaded instruments. processEvent only queues the work
 * through SwingTools.invokeLater. The cast, the checks and the model update therefore run later,
 * inside that deferred task. The model then tells its view which row's price changed.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.model;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FixingPriceChangedHandler extends GenericEventHandler {

	private PortfolioModel model;
	private static final Log log = LogFactory.getLog(FixingPriceChangedHandler.class);

	public FixingPriceChangedHandler(final PortfolioModel model) {
		this.model = model;
	}

	public void processEvent(final GenericEvent ev) throws Exception {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// The cast relies on the handler being registered only for
				// ProductPropertiesChangedEvent, as PortfolioModel.initHandlers does; another
				// event type would fail inside the deferred task rather than in processEvent.
				final ProductPropertiesChangedEvent event = (ProductPropertiesChangedEvent) ev;
				String pid = event.getChangeSet().getPid();
				if (event.getChangeSet().has(ProductProperty.FIXINGPRICE)) {
					String receivedPid = event.getChangeSet().getPid();
					// hasInstrument is false while no portfolio is loaded, so events arriving
					// before loading or after removeView are ignored.
					if (model.hasInstrument(receivedPid)) {
						Price fixingPrice = (Price) event.getChangeSet().get(ProductProperty.FIXINGPRICE).getNewValue();
						model.setPrice(pid, fixingPrice);
						log.info("Portfolio handler set " + pid + " to fixingprice " + fixingPrice);
					}
				}
			}
		};
		SwingTools.invokeLater(r);
	}

}
