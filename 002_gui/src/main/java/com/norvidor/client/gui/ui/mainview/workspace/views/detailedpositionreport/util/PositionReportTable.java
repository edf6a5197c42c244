/*
 * Displays a PositionReportTableModel, installing a separate renderer instance on each of the
 * seven columns. Each renderer infers the row kind from the cell text, since this model stores no
 * row-type tag. Title and total rows show gray and bold, other unselected rows white with black
 * text. Only the first column is left aligned.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util;

import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PositionReportTable extends JTable {

	private static final long serialVersionUID = 5395748855949424214L;

	public PositionReportTable(PositionReportTableModel tableModel) {
		super(tableModel);
		
		getColumnModel().getColumn(0).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(1).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(2).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(3).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(4).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(5).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(6).setCellRenderer(new PositionReportTableRenderer());
	}
	
	class PositionReportTableRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = 6124713896850939660L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			
			if (!isSelected) {
				// getValueAt here belongs to the enclosing JTable, which maps view indices to the
				// model; a row whose first cell is a contract-type plural title is a title row.
				if (ContractTypeHelper.containsPluralTitle((String) getValueAt(row, 0))) {
					c.setBackground(Color.GRAY);
					c.setFont(c.getFont().deriveFont(Font.BOLD));
				} else if ("".equals((String) getValueAt(row, 0)) && "".equals((String) getValueAt(row, 1))) {
					c.setBackground(Color.GRAY);
					c.setFont(c.getFont().deriveFont(Font.BOLD));
				} else {
					c.setBackground(Color.WHITE);
					c.setForeground(Color.BLACK);
				}
			}
			// Column 0 holds labels and instrument names; every other column is numeric and right
			// aligned.
			if (column == 0) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else {
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			return c;
		}
	}

}
