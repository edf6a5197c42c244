/*
 * Ends a pending position request when that request is reported invalid. If the model is still
 * waiting for positions, it shows a no-data message for the event's account with the event's
 * cause, then clears the waiting flag.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PositionRequestInvalidEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.UserQueriesModel;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PositionInvalidRequestEventHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(PositionInvalidRequestEventHandler.class);
	private UserQueriesModel model;

	public PositionInvalidRequestEventHandler(UserQueriesModel m) {
		this.model = m;
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		SwingTools.checkEDT(log);
		// The waiting flag drops invalid-request events that arrive after a reply was already
		// handled, or when no position query is pending.
		if (this.model.isWaitingForPos()) {
			String cause = ((PositionRequestInvalidEvent)ev).getMsg();
			this.model.displayNoDataFound(((PositionRequestInvalidEvent)ev).getAccountId(), cause);
			this.model.setWaitingForPos(false);
		}
	}
}
