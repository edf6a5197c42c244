/*
 * Shows the account report model in a Swing table: the date and amount columns get minimum and
 * preferred widths of 15 and 75, the settlement period column is hidden from view, amounts are
 * right-aligned, and only one row can be selected at a time.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accountreport.util;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class AccountReportMainTable extends JTable {

	private static final long serialVersionUID = -5839480839931874044L;

	public AccountReportMainTable(AccountReportMainTableModel tableModel) {
        super(tableModel);
        getColumnModel().getColumn(0).setMinWidth(15);
        getColumnModel().getColumn(1).setMinWidth(75);

        getColumnModel().getColumn(0).setPreferredWidth(15);
        getColumnModel().getColumn(1).setPreferredWidth(75);
        
        //the settlement period column stays in the model but is not shown
        getColumnModel().removeColumn(getColumnModel().getColumn(2));
        
        // After the removal above, view index 1 still points at the amount column, so the
        // right-aligned renderer lands on amounts.
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        getColumnModel().getColumn(1).setCellRenderer(rightRenderer);
        
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    }

}
