package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Replaces the table action bound to a key (TAB, shift TAB) so that the selection skips
 * non-editable cells. When the leave check answers true, focus leaves the table instead.
 */
class EditableCellFocusAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(EditableCellFocusAction.class);

	private final JTable table;
	private final Action originalAction;
	private final boolean backwards;
	private final Callable<Boolean> leaveTable;

	EditableCellFocusAction(JTable table, KeyStroke keyStroke, Callable<Boolean> leaveTable) {
		this.table = table;
		this.leaveTable = leaveTable;
		this.backwards = (keyStroke.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0;
		Object actionKey = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(keyStroke);
		this.originalAction = table.getActionMap().get(actionKey);
		table.getActionMap().put(actionKey, this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (leaveTable.call()) {
				if (table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
				if (backwards) {
					table.transferFocusBackward();
				} else {
					table.transferFocus();
				}
				return;
			}
		} catch (Exception ex) {
			log.error("", ex);
		}
		int originalRow = table.getSelectedRow();
		int originalColumn = table.getSelectedColumn();
		originalAction.actionPerformed(e);
		int row = table.getSelectedRow();
		int column = table.getSelectedColumn();
		// Keep moving until an editable cell is reached, or the selection stops moving or comes
		// back to where it started.
		while (!table.isCellEditable(row, column)) {
			originalAction.actionPerformed(e);
			if (row == table.getSelectedRow() && column == table.getSelectedColumn()) {
				table.changeSelection(originalRow, originalColumn, false, false);
				break;
			}
			row = table.getSelectedRow();
			column = table.getSelectedColumn();
			if (row == originalRow && column == originalColumn) {
				break;
			}
		}
	}
}
