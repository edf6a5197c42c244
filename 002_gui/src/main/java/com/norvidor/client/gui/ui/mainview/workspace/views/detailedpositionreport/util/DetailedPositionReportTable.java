/*
 * Displays a DetailedPositionReportTableModel in a Swing table whose rows are coloured by the
 * row-type tag the model stores in column 11. The constructor sets minimum and preferred widths
 * for the first three columns. It installs a separate renderer instance on each of the twelve
 * columns. Each renderer first lets DefaultTableCellRenderer prepare the cell. Then, for
 * unselected cells, it picks the background and boldness from the row type and sets the alignment
 * by column.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.detailedpositionreport.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DetailedPositionReportTable extends JTable {

	private static final long serialVersionUID = 5395748855949424214L;

	public DetailedPositionReportTable(DetailedPositionReportTableModel tableModel) {
		super(tableModel);
		// Columns 0 to 2 hold the label and the initial and session sizes; setting the minimum
		// equal to the preferred width keeps them from shrinking below 100 and 70 pixels.
		getColumnModel().getColumn(0).setMinWidth(100);
		getColumnModel().getColumn(1).setMinWidth(70);
		getColumnModel().getColumn(2).setMinWidth(70);
		getColumnModel().getColumn(0).setPreferredWidth(100);
		getColumnModel().getColumn(1).setPreferredWidth(70);
		getColumnModel().getColumn(2).setPreferredWidth(70);
		// getColumn throws if the index is past the model's column count, so this relies on the
		// model exposing all twelve columns of DetailedPositionReportTableProp.
		getColumnModel().getColumn(0).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(1).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(2).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(3).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(4).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(5).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(6).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(7).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(8).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(9).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(10).setCellRenderer(new PositionReportTableRenderer());
		getColumnModel().getColumn(11).setCellRenderer(new PositionReportTableRenderer());

	}

	/**
	 * Each renderer reads the row-type tag from the model instead of inspecting cell text.
	 */
	class PositionReportTableRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 6124713896850939660L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Selected cells keep the selection colours set by the superclass; only unselected
			// cells are recoloured.
			if (!isSelected) {
				// The row type is read from the model at column 11, which every row built by
				// addData fills with a DetailedPositionReportRowTypes tag. Title and total rows
				// get a gray bold background, instrument rows a light gray bold one, and value
				// rows white with black text.
				String rowType = (String) table.getModel().getValueAt(row, 11);
				switch (rowType) {
				case DetailedPositionReportTableModel.DetailedPositionReportRowTypes.TITLE:
					c.setBackground(Color.GRAY);
					c.setFont(c.getFont().deriveFont(Font.BOLD));
					break;

				case DetailedPositionReportTableModel.DetailedPositionReportRowTypes.INSTRUMENT:
					c.setBackground(Color.LIGHT_GRAY);
					c.setFont(c.getFont().deriveFont(Font.BOLD));
					break;

				case DetailedPositionReportTableModel.DetailedPositionReportRowTypes.VALUE:
					c.setBackground(Color.WHITE);
					c.setForeground(Color.BLACK);
					break;

				case DetailedPositionReportTableModel.DetailedPositionReportRowTypes.TOTAL:
					c.setBackground(Color.GRAY);
					c.setFont(c.getFont().deriveFont(Font.BOLD));
					break;
				default:
					break;
				}
			}
			// This runs for selected cells too: columns 0 and 1 are left aligned, column 7
			// (currency) is centred, and the numeric columns are right aligned.
			if (column == 0 || column == 1) {
				setHorizontalAlignment(SwingConstants.LEFT);
			} else if (column == 7) {
				setHorizontalAlignment(SwingConstants.CENTER);
			} else {
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			return c;
		}
	}

}
