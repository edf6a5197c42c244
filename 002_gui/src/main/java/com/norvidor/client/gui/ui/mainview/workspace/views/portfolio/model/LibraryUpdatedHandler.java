/*
 * Handles library-update events by logging them and asking the model's view to reload its current
 * portfolio, deferred through SwingTools.invokeLater.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.model;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LibraryUpdatedHandler extends GenericEventHandler {

	private PortfolioModel model;
	private static final Log log = LogFactory.getLog(LibraryUpdatedHandler.class);

	public LibraryUpdatedHandler(final PortfolioModel model) {
		this.model = model;
	}

	public void processEvent(final GenericEvent ev) throws Exception {
		log.info("Processing " + ev);
		// getView is evaluated inside the task, so it sees whichever view the model holds when the
		// task runs.
		SwingTools.invokeLater(() -> model.getView().reloadCurrentPortfolio());
	}

}
