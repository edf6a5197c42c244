/*
 * Turns market status events into a status display on the main window. The segment is resolved
 * from the event's segment id and exchange code on the calling thread. The update of the main
 * window is then queued for the Swing event thread through SwingTools.invokeLater.
 */
package com.norvidor.client.gui.ui.mainview.model.handlers;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.gui.ui.mainview.model.MainWindowModel;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Event handler for market status updates.
 */

public class MarketStatusUpdateEventHandler extends GenericEventHandler {

	private static final Log log=LogFactory.getLog(MarketStatusUpdateEventHandler.class);
	
	/** Backing main window component for this model. */
	private MainWindow mainWindow;
	
	/** Backing implementation for the model of this view. */
	private MainWindowModel model;

	public MarketStatusUpdateEventHandler(MainWindowModel model) {
		this.model = model;					

	}
	
	
	public void processEvent(GenericEvent ev) throws Exception {
		log.info("Processing : "+ev);


		MarketStatusEvent mktStatusEvent = (MarketStatusEvent) ev;
		String segmentId = mktStatusEvent.getSegment();
		final MarketStatus status = mktStatusEvent.getStatus();	
		String exchangeCode=mktStatusEvent.getExchangeCode();
		final Segment segment = Segment.getSegment(segmentId,exchangeCode);

		final Runnable updateGui = new Runnable() {
			public void run() {
				// The view is fetched from the model when the update runs, not in the constructor,
				// so a handler built before the main window exists still works once the view is
				// set. While the view is null, the update is dropped and an error is logged.
				mainWindow = model.getView();
				if (mainWindow != null) {
					mainWindow.setMarketSegmentStatusData(segment, status);
				} else {
					log.error("Could not display market status.");
				}
			}
		};
		SwingTools.invokeLater(updateGui);

	}


}
