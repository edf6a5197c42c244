/*
 * Renders every private blotter cell by letting a wrapped renderer build the component, then
 * overriding its colors with the row's colors, or with the table's selection colors when the row
 * is selected, and forcing a plain font.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PBTableCellRenderer implements TableCellRenderer {

    protected TableCellRenderer delegate;

    public PBTableCellRenderer(TableCellRenderer anotherRenderer, ColorProvider provider) {
        super();
        this.delegate = anotherRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Color bgrd = null, fgrd = null;
        PBTableModel tableModel = ((PBTableModel) table.getModel());
        // The view row is converted to a model row so that sorting or filtering still picks the
        // right PBRow.
        int mrow = table.convertRowIndexToModel(row);
        PBRow pbRow = tableModel.getRowAt(mrow);
        // Colors come from the first cell only, and since PBRow gives all its cells the same pair,
        // the whole row is painted alike.
        PBCell cell = pbRow.getValueAt(0);
        if (isSelected) {
            fgrd = table.getSelectionForeground();
            bgrd = table.getSelectionBackground();
        } else {
            fgrd = cell.getColorFg();
            bgrd = cell.getColorBg();
        }
        Component c = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                column);

        // Set after the delegate runs so these colors replace whatever the delegate chose.
        c.setBackground(bgrd);
        c.setForeground(fgrd);
        c.setFont(table.getFont().deriveFont(Font.PLAIN));
        return c;

    }

}
