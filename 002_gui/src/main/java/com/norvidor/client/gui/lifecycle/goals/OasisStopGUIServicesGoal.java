/*
 * Passes the same six GUI service classes, in the same order as OasisStartGUIServicesGoal, to
 * ServiceStopperGoal so they are stopped as one group; whether they stop in this order or in
 * reverse is decided by ServiceStopperGoal.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.gui.services.graph.manager.GraphManager;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.services.quotes.manager.QuotesViewManager;
import com.norvidor.client.gui.services.util.manager.AlertManager;
import com.norvidor.client.gui.services.util.manager.ProgressIndicatorManager;
import com.norvidor.client.lifecycle.ServiceStopperGoal;
import com.norvidor.client.services.context.manager.ContextManager;

import java.util.Arrays;

public class OasisStopGUIServicesGoal extends ServiceStopperGoal {

	public OasisStopGUIServicesGoal() {
		super(Arrays.asList(
				PerspectiveManager.class,
				GraphManager.class,
				AlertManager.class,
				ProgressIndicatorManager.class,
				QuotesViewManager.class,
				ContextManager.class
			));
	}
}
