/*
 * View contract for the stats view, adding dataChanged, which the model's sampler queues on the
 * Swing event thread.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.stats;

import com.norvidor.client.gui.ui.arch.interfaces.View;

public interface StatsView extends View<StatsController, StatsModel> {

	void dataChanged();

}
