/*
 * Renders a BooleanCell by unwrapping its Boolean and passing it to one of two
 * ToAllocateColorCellRenderer delegates, chosen by whether a value is present.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import com.norvidor.client.gui.ui.mainview.workspace.views.tools.ToAllocateColorCellRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BooleanCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 7070158237176620139L;

	private final ToAllocateColorCellRenderer delegateBool;
	private final ToAllocateColorCellRenderer delegateEmpty;
		
	public BooleanCellRenderer(ToAllocateColorCellRenderer delegateBool, ToAllocateColorCellRenderer delegateEmpty) {
		this.delegateBool = delegateBool;
		this.delegateEmpty = delegateEmpty;
	}


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		
		BooleanCell cell = (BooleanCell)value;
		Boolean bool = cell.value();
		// A null value goes to delegateEmpty, and TRUE or FALSE goes to delegateBool; either
		// delegate receives the unwrapped Boolean, not the cell.
		ToAllocateColorCellRenderer delegate = bool != null ? delegateBool : delegateEmpty;
		return delegate.getTableCellRendererComponent(table, bool,
				isSelected, hasFocus, row, col);
	}
	
}
