/*
 * Starts the DIRECT, PARK-URGENT and PARK-NORMAL queues, then a further PARK-URGENT queue that is
 * paused and given three messages. While monitoring, StatsModel must report a depth of 2 at row 4
 * and 0 at row 0.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.util.fixmq.ProcessingQueue;

import org.junit.jupiter.api.Test;

import quickfix.fix50.News;

/** The stats view's model samples the inbound queues (the taken message waits in the paused reader). */
class StatsModelTest {

	@Test
	void tableShowsSampledQueueDepths() throws Exception {
		for (String name : new String[] { "DIRECT", "PARK-URGENT", "PARK-NORMAL" }) {
			ProcessingQueue.newInstance(m -> {
			}, null, name).start();
		}
		ProcessingQueue urgent = ProcessingQueue.newInstance(m -> {
		}, null, "PARK-URGENT");
		urgent.start();
		urgent.pause();
		urgent.put(new News());
		urgent.put(new News());
		urgent.put(new News());

		StatsModel model = new StatsModel(null);
		model.startMonitoring();
		// Monitoring gets 700 ms before it stops; the assertions rely on a sample having been
		// taken within that window.
		Thread.sleep(700);
		model.stopMonitoring();

		assertEquals("PARK-URGENT.depth", model.getPropertyNameAt(4));
		assertEquals(2, model.getPropertyValueAt(4));
		assertEquals(0, model.getPropertyValueAt(0));
		urgent.resume();
	}
}
