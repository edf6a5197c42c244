/*
 * Paints the cells of a ToAllocateTable from the state of each row's model object. The delegate,
 * or the inherited label when there is none, first produces the component; then the view indices
 * are turned into model ones and a focused selected cell gets a red border. Colors are chosen by
 * getColorPair, and the font turns italic for timed-out rows and for main operations that have
 * items. Date values are shown as hours, minutes and seconds. The casts require the table to be a
 * ToAllocateTable whose model is a ToAllocateTableModel.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.Item;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.MainOperation;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableProp;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.ToAllocateTableRow;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel.Total;
import com.norvidor.client.gui.util.ColorSuite;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ToAllocateColorCellRenderer extends DefaultTableCellRenderer
{
    private static final long        serialVersionUID       = 1L;
    private static final Log         log                    = LogFactory.getLog(ToAllocateColorCellRenderer.class);
    private static final Color       WHITE                  = Color.WHITE;
    private static final Color       BLACK                  = Color.BLACK;
    private static final Color       GREY                   = ColorSuite.DARK_GRAY;
    private static final Color       BLUE                   = ColorSuite.AGATHA_BLUE;
    private static final Color       LIGHT_BLUE             = ColorSuite.LIGHT_BLUE;
    private static final Color       LIGHT_RED              = ColorSuite.LIGHT_RED;
    private static final Color       LIGHT_GREY             = ColorSuite.VERY_LIGHT_GRAY;
    private static final Color       DARK_RED               = new Color(210, 121, 121);
    private static final ColorPair   ITEMIZED_COLOR         = new ColorPair(BLACK, LIGHT_GREY);
    private static final ColorPair   ACTIVE_COLOR           = new ColorPair(BLACK, WHITE);
    private static final ColorPair   CHILD_COLOR            = new ColorPair(BLUE, LIGHT_BLUE);
    private static final ColorPair   ERROR_COLOR            = new ColorPair(BLACK, LIGHT_RED);
    private static final ColorPair   EXPIRED_COLOR          = new ColorPair(WHITE, GREY);
    private final ColorPair          ERROR_SELECTED_COLOR   = new ColorPair(WHITE, DARK_RED);
    /**
     * Taken from the table once, in the constructor, so later changes to the table's selection
     * colors are not picked up.
     */
    private final ColorPair          SELECTION_COLORS;
    private final SimpleDateFormat   hourFormat             = new SimpleDateFormat("HH:mm:ss");
    /**
     * When null, the inherited DefaultTableCellRenderer draws the cell.
     */
    private TableCellRenderer        delegate;
    private final Border             selectionBorder        = BorderFactory.createLineBorder(java.awt.Color.RED, 2);

    public ToAllocateColorCellRenderer(final JTable table)
    {
        this(null, table);
    }

    public ToAllocateColorCellRenderer(final TableCellRenderer delegate, final JTable table)
    {
        this.delegate = delegate;
        SELECTION_COLORS = new ColorPair(table.getSelectionForeground(), table.getSelectionBackground());
    }

    private Font getFont(final JTable table, final boolean italics)
    {
        return table.getFont().deriveFont(italics ? Font.ITALIC : Font.PLAIN);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, int col)
    {
        Component renderer = (delegate != null) ? delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col) : super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, col);
        // Model indices are needed because getColorPair and the row lookup read the model; in a
        // sorted table, view row 0 may be model row 5.
        int mcol = table.convertColumnIndexToModel(col);
        int mrow = table.convertRowIndexToModel(row);
        if (isSelected && hasFocus)
        {
            // If the delegate returns a component that is not a JComponent, the cast fails, the
            // error is logged and the cell is drawn without the border.
            try
            {
                ((JComponent) renderer).setBorder(selectionBorder);
            }
            catch (Exception e)
            {
                log.error("", e);
            }
        }
        ColorPair colorPair = getColorPair(mrow, mcol, table, isSelected);
        renderer.setBackground(colorPair.backColor);
        renderer.setForeground(colorPair.frontColor);
        ToAllocateTable tat = (ToAllocateTable) table;
        ToAllocateTableRow tableRow = tat.getToAllocateTableModel().getRowAt(mrow);
        // Italize associated parents or that have timed out
        boolean italics = tableRow.reachedTimeout() || hasChildren(tableRow);
        Font font = getFont(table, italics);
        renderer.setFont(font);
        // formatValue writes its text into this renderer. When the delegate returned a different
        // JLabel, that text is copied over, but only for Date values.
        formatValue(col, value);
        if (renderer != this && value instanceof Date && renderer instanceof JLabel)
        {
            ((JLabel) renderer).setText(getText());
        }
        return renderer;
    }

    private boolean hasChildren(ToAllocateTableRow tableRow)
    {
        return tableRow instanceof MainOperation && ((MainOperation) tableRow).getItemCount() > 0;
    }

    /**
     * Receives the view column, not the model one. The default only rewrites Date values, so a
     * time of 14:05:09 on any day is shown as "14:05:09".
     */
    protected void formatValue(int col, Object value)
    {
        if (value instanceof Date)
        {
            setValue(hourFormat.format(value));
        }
    }

    /**
     * Checks run in a fixed order and the first match wins: selection, expired main operation,
     * itemized, error, then child or active. For example, take an included, unselected Item whose
     * quantity exceeds its parent order's size, drawn in the quantity column. It skips the expired
     * and itemized checks and gets ERROR_COLOR; when selected, it gets ERROR_SELECTED_COLOR
     * instead.
     */
    private ColorPair getColorPair(final int row, final int col, final JTable table, final boolean isSelected)
    {
        ToAllocateTableModel model = (ToAllocateTableModel) table.getModel();
        ToAllocateTableRow tableRow = model.getRowAt(row);
        try
        {
            boolean expired = tableRow.reachedTimeout();
            boolean itemized = tableRow instanceof MainOperation ? ((MainOperation) tableRow).isItemized() : false;
            boolean included = isTrue(tableRow.getInclude().value());
            // Overallocation counts only in the quantity column. It applies only to Total rows,
            // included or not, and to included rows that are neither Item nor Total.
            boolean overallocated = isQuantity(col) && tableRow.isOverallocated() && (isTotal(tableRow) || included && !isChildRow(tableRow));
            // Any empty cell of an included row counts as missing, in whichever column is being
            // drawn.
            boolean missingValue = included && tableRow.getCellAt(ToAllocateTableProp.get(col)).isEmpty();
            boolean excessQty = included && isQuantity(col) && excessiveRowQty(tableRow);
            if (isSelected)
            {
                // If selected and order has obvious errors return back the error
                // selection color
                if (!missingValue && !excessQty && !overallocated)
                {
                    return SELECTION_COLORS;
                }
                return ERROR_SELECTED_COLOR;
            }
            if (expired)
            {
                // Expired Items and Totals are not greyed; they fall through to the checks below.
                if (tableRow instanceof MainOperation)
                {
                    return EXPIRED_COLOR;
                }
            }
            if (itemized)
            {
                return ITEMIZED_COLOR;
            }
            if (missingValue || excessQty || overallocated && !isItem(tableRow))
            {
                return ERROR_COLOR;
            }
            return isChildRow(tableRow) ? CHILD_COLOR : ACTIVE_COLOR;
        }
        catch (Exception e)
        {
            // Any exception while reading the row is logged with its coordinates, and the cell
            // falls back to black on white.
            log.error("Error getting (" + row + ", " + col + ") from " + tableRow, e);
            return ACTIVE_COLOR;
        }
    }

    private boolean isChildRow(ToAllocateTableRow tableRow)
    {
        return tableRow instanceof Item || tableRow instanceof Total;
    }

    private boolean isTotal(ToAllocateTableRow tableRow)
    {
        return tableRow instanceof Total;
    }

    private boolean isItem(ToAllocateTableRow tableRow)
    {
        return tableRow instanceof Item;
    }

    private boolean isTrue(final Boolean bool)
    {
        // A null include flag counts as not included.
        return bool != null && bool;
    }
    
    private boolean isQuantity(final int col)
    {
        // col is a model index compared with the enum ordinal, so ToAllocateTableProp must list
        // its constants in model column order.
        return col == ToAllocateTableProp.QUANTITY.ordinal();
    }

    private boolean excessiveRowQty(final ToAllocateTableRow tableRow)
    {
        boolean result = false;
        // Only items are checked against the size of their parent order
        if (tableRow instanceof Item)
        {
            BDWrapper wrapper = tableRow.getQuantity().value();
            // An Item with no quantity value is never flagged as excessive.
            if (wrapper != null)
            {
                MainOperation mo = ((Item) tableRow).getParent();
                BigDecimal taoSize = mo.getToAllocateOrder().getSize().getQty();
                // compareTo ignores scale, and only a strictly larger value counts. Against a size
                // of 100, a quantity of 100.00 passes and 100.01 is flagged.
                result = wrapper.getValue().compareTo(taoSize) > 0;
            }
        }
        return result;
    }
}
