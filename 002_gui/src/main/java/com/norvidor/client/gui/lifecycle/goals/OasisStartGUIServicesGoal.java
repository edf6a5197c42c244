/*
 * Passes six GUI service classes to ServiceStarterGoal to be started. The list matches the one
 * OasisStopGUIServicesGoal stops, class for class and in the same order, so the two lists should
 * be changed together.
 */
package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.gui.services.graph.manager.GraphManager;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.services.quotes.manager.QuotesViewManager;
import com.norvidor.client.gui.services.util.manager.AlertManager;
import com.norvidor.client.gui.services.util.manager.ProgressIndicatorManager;
import com.norvidor.client.lifecycle.ServiceStarterGoal;
import com.norvidor.client.services.context.manager.ContextManager;

import java.util.Arrays;

/**
 * OasisStartGUIServicesGoal starts the GUI services.
 */
public class OasisStartGUIServicesGoal extends ServiceStarterGoal {

	public OasisStartGUIServicesGoal() {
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
