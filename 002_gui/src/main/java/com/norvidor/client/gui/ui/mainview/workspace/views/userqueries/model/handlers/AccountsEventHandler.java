/*
 * Refreshes the user-queries view whenever an accounts event arrives. The event's content is
 * ignored, and the handler only forwards the signal to the model it was built with.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.model.UserQueriesModel;

public class AccountsEventHandler extends GenericEventHandler {
	
	private UserQueriesModel model;

	public AccountsEventHandler(UserQueriesModel m) {
		this.model = m;
	}
	
	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		this.model.updateView();
	}
}
