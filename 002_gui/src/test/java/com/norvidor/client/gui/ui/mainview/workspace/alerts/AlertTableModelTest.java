package com.norvidor.client.gui.ui.mainview.workspace.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Alert rows: the newest is row 0, and deleting picks the very entry, not an equal one. */
class AlertTableModelTest {

	@Test
	void newestFirstAndRemovalByIdentity() {
		AlertTableModel model = new AlertTableModel();
		model.addColumn("Time", 50);
		model.addColumn("Text", 400);
		model.addAlert("10:00:00", "same");
		model.addAlert("10:00:01", "same");
		model.addAlert("10:00:02", "newest");

		assertEquals("newest", model.getValueAt(0, 1));
		model.removeAlert(model.getAlertAt(2));

		assertEquals(2, model.getRowCount());
		assertEquals("10:00:01", model.getValueAt(1, 0));
	}
}
