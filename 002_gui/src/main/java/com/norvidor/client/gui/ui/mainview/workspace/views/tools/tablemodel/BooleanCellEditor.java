/*
 * Edits a BooleanCell in a table through a centered check box: the box is ticked from the cell's
 * value when editing starts, and its state is handed back as a plain Boolean.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

public class BooleanCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -4955781247256731699L;

	public BooleanCellEditor() {
		super(newCheckBox());
	}

	private static JCheckBox newCheckBox() {
		JCheckBox cb = new JCheckBox();
		cb.setHorizontalAlignment(JCheckBox.CENTER);
		return cb;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		JCheckBox cb = (JCheckBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// The value must be a BooleanCell; its wrapped Boolean replaces whatever the superclass
		// set from the raw cell object.
		BooleanCell cell = (BooleanCell)value;
		cb.setSelected(cell.value());
		return cb;
	}

	@Override
	public Object getCellEditorValue() {
		JCheckBox cb = (JCheckBox)getComponent();
		return cb.isSelected();
	}

	
}
