/*
 * Edits a StringCell through a text field that selects all of its text whenever it gains focus,
 * and can also select it as editing starts. The cell's string is loaded when editing begins, and
 * the field's text is returned as a plain String. Both calls are logged at info level.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StringCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = -4955781247256731699L;
	private static final Log log = LogFactory.getLog(StringCellEditor.class);
	
	/** Text field that selects its whole content when it gains focus. */
	private static class TextField extends JTextField implements FocusListener {
		private static final long serialVersionUID = 1L;

		public TextField() {
			addFocusListener(this);
		}

		@Override
		public void focusGained(FocusEvent e) {
			// Selecting the text on focus lets the first keystroke replace the old text instead of
			// appending to it.
			selectAll();
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
		
	}

	/**
	 * Off by default; when set, the text is also selected each time editing starts, not only when
	 * focus is gained.
	 */
	private boolean selectOnEdit = false;
	
	public StringCellEditor() {
		super(new TextField());
	}

	/**
	 * @return the selectOnEdit
	 */
	public boolean isSelectOnEdit() {
		return selectOnEdit;
	}


	/**
	 * @param selectOnEdit the selectOnEdit to set
	 */
	public void setSelectOnEdit(boolean selectOnEdit) {
		this.selectOnEdit = selectOnEdit;
	}


	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		log.info("getTableCellEditorComponent()");
		JTextField field = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
		StringCell cell = (StringCell)value;
		// The text comes from the StringCell's value rather than from toString, so a null value
		// leaves the field empty.
		field.setText(cell.value());
		if (selectOnEdit) {
			field.selectAll();
		}
		return field;
	}


	
	@Override
	public Object getCellEditorValue() {
		log.info("getCellEditorValue()");
		JTextField tf = (JTextField)getComponent();
		return tf.getText();
	}

}
