/*
 * Reacts to a market status event by reloading the whole order store view. The event itself goes
 * only to the info log. The reload is wrapped in a Runnable and handed to SwingTools.invokeLater
 * instead of being run inline in processEvent.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentStatusEventHandler extends GenericEventHandler 
{
	
	private static final Log log = LogFactory
			.getLog(SegmentStatusEventHandler.class);
	private OrderStoreModel orderStoreModel;
	public SegmentStatusEventHandler(final OrderStoreModel orderStoreModel) 
	{
		super();
		this.orderStoreModel = orderStoreModel;
	
	}

	@Override
	public void processEvent(final GenericEvent ev) throws Exception 
	{
		log.info(this.getClass().getName() + "processEvent() : "+ ev);
		MarketStatusEvent mktStatusEvent = (MarketStatusEvent)ev; 
		processSegmentStatus();
	}
	
	private void processSegmentStatus()
	{
		Runnable r = new Runnable() {
			public void run() {
				// The view is fetched from the model when the task runs, not when the handler is
				// built. It must be an OrderStoreViewImpl for loadData to be reached.
				OrderStoreViewImpl osvi = (OrderStoreViewImpl)orderStoreModel.getView();
				osvi.loadData();
			}
		};
		SwingTools.invokeLater(r);
	}

}
