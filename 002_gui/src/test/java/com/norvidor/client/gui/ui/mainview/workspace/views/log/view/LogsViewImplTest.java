/*
 * Loads two log rows into the log view in descending order, so the newer 10:00:02 is model row 0.
 * It then sorts the table by column 0, which puts 10:00:01 in the top visible row. A mouse move at
 * y = 5, inside that top row, must give a tooltip with 10:00:01. The tooltip therefore follows the
 * row as shown, not the model row at the same index. The ModelRegistry made here is cleaned at the
 * end.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.model.register.ModelRegistry;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.controller.LogsController;
import com.norvidor.client.services.log.misc.LogRecordProp;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The log view's tooltip lists the values of the row under the mouse.
 */
class LogsViewImplTest {

	/**
	 * One cell per LogRecordProp value; only the first carries text, the time, and all others hold
	 * nulls.
	 */
	private static List<LogCellElement> row(String time) {
		List<LogCellElement> cells = new ArrayList<LogCellElement>();
		for (int i = 0; i < LogRecordProp.values().length; i++) {
			cells.add(new LogCellElement(null, null, i == 0 ? time : null));
		}
		return cells;
	}

	@Test
	void tooltipShowsTheHoveredRowOfASortedTable() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Workspace.emptyViewsMenu();
		ModelRegistry models = new ModelRegistry();
		SwingUtilities.invokeAndWait(() -> {
			LogsViewImpl view = new LogsViewImpl();
			// newest first: 10:00:02 is the model's first row
			view.loadLogRecords(Arrays.asList(row("10:00:01"), row("10:00:02")), LogsController.DESC);
			JTable table = view.getTable();
			// For the table's row sorter, the first toggle on column 0 sorts it ascending, putting
			// 10:00:01 first in view.
			table.getRowSorter().toggleSortOrder(0);
			// A MOUSE_MOVED event at x = 0, y = 5 with no modifiers and one click count, which
			// falls in the first visible row.
			MouseEvent hover = new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, 5, 1, 0, false);
			assertTrue(table.getToolTipText(hover).contains("10:00:01"));
		});
		models.cleanAll();
	}
}
