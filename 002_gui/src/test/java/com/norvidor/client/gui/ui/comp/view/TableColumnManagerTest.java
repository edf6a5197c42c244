/*
 * Checks TableColumnManager against a real JTable: hiding a column removes it from the table while
 * the manager's full list still counts it, and moving the visible columns leaves the hidden one in
 * its slot of that full list.
 */
package com.norvidor.client.gui.ui.comp.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The column order that the view configurators save and restore, hidden columns included. */
class TableColumnManagerTest {

	/**
	 * Reads model indexes in the manager's full order, hidden columns included.
	 */
	private static int[] modelOrder(TableColumnManager tcm) {
		int[] order = new int[tcm.getAllColumnsCount()];
		for (int i = 0; i < order.length; i++) {
			order[i] = tcm.getAllColumnsAt(i).getModelIndex();
		}
		return order;
	}

	@Test
	void hiddenColumnKeepsItsPlaceWhenOthersMove() {
		JTable table = new JTable(1, 4);
		TableColumnManager tcm = new TableColumnManager(table);

		tcm.hideColumn(tcm.getAllColumnsAt(1));
		assertTrue(tcm.isColumnHidden(1));
		assertEquals(3, table.getColumnCount());
		assertEquals(4, tcm.getAllColumnsCount());

		// the user drags model column 3 to the front
		table.moveColumn(2, 0);
		// With model column 1 hidden, view index 2 is model column 3; moving it to the front gives
		// 3, 0, 1, 2, with the hidden 1 still right after 0.
		assertEquals("[3, 0, 1, 2]", java.util.Arrays.toString(modelOrder(tcm)));
	}

	@Test
	void lastVisibleColumnCannotBeHidden() {
		JTable table = new JTable(1, 2);
		TableColumnManager tcm = new TableColumnManager(table);
		tcm.hideColumn(tcm.getAllColumnsAt(0));
		// This second hide is refused because it would leave no visible column, so one column
		// stays and column 1 is not hidden.
		tcm.hideColumn(tcm.getAllColumnsAt(1));
		assertEquals(1, table.getColumnCount());
		assertFalse(tcm.isColumnHidden(1));
	}
}
