/*
 * Applies an on-demand position report to the user-queries model on the Swing event thread.
 * processEvent copies the positions and account ID out of the event and queues a Runnable through
 * SwingTools.invokeLater. The model's waiting flag and the view's selected account are therefore
 * read on that thread, not on the calling one.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers;

import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PositionReportOnDemandInternalEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.UserQueriesModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view.UserQueriesViewImpl;
import com.norvidor.client.gui.util.SwingTools;

import java.util.List;

import org.jfree.util.Log;

public class PositionReportOnDemandEventHandler extends GenericEventHandler {

	private UserQueriesModel model;
	private UserQueriesViewImpl view;

	public PositionReportOnDemandEventHandler(UserQueriesModel m) {
		this.model = m;
		// The view is fetched once here, so the model must already hold its view when the handler
		// is built.
		this.view = this.model.getView();
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		Log.debug("processEvent()");
		PositionReportOnDemandInternalEvent evt = (PositionReportOnDemandInternalEvent)ev;
		final List<PositionData> positions = evt.getPositions();
		final String accId = evt.getAccId();
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// A report without an account ID only ends the wait. A report for an account other
				// than the selected one is ignored, and the wait continues.
				if (null == accId && PositionReportOnDemandEventHandler.this.model.isWaitingForPos()) {
					// No account ID: stop waiting anyway.
					PositionReportOnDemandEventHandler.this.model.setWaitingForPos(false);
				} else if (PositionReportOnDemandEventHandler.this.view.getSelectedAccount().getID().equals(accId) && 
						PositionReportOnDemandEventHandler.this.model.isWaitingForPos()) {
					PositionReportOnDemandEventHandler.this.model.refreshDataViews(accId, positions);
					PositionReportOnDemandEventHandler.this.model.setWaitingForPos(false);
				}
			}
		};
		
		SwingTools.invokeLater(r);
	}
}
