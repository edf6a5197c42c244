/*
 * Builds a debug text of table rows: a header line, one "pid=order" line per row (pid P with order
 * 3 gives "P=3"), then a footer line.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import java.util.List;

public class TableModelUtil
{

    public static String dumpRows(List<ProductDataRow> rowData)
    {
        StringBuffer sb = new StringBuffer("\nCTTableModel=======\n");

        for (ProductDataRow row : rowData)
        {
            sb.append(row.getPid()).append("=").append(row.getOrder()).append("\n");
        }

        sb.append("===================\n");
        return sb.toString();
    }

}
