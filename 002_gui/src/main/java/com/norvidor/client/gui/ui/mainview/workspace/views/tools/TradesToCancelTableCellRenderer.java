/*
 * Renders a trades-to-cancel table cell: the component comes from the optional delegate renderer
 * or from the default one, and then its colours are overridden. Selected cells take the table's
 * selection colours; the others take the pair that the ColorProvider returns for the cell's model
 * row and column.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  All fields have the same color scheme
 *  So, choose a color per row
 *  For each row, get colors
 */

public class TradesToCancelTableCellRenderer extends DefaultTableCellRenderer {

    private static final Log log = LogFactory.getLog(TradesToCancelTableCellRenderer.class);

    private ColorProvider provider;

    private TableCellRenderer delegate;

    public TradesToCancelTableCellRenderer(ColorProvider provider) {
        this.provider = provider;
    }

    public TradesToCancelTableCellRenderer(TableCellRenderer delegate, ColorProvider provider)
    {
        this.provider = provider;
        this.delegate = delegate;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // A null value is rendered and coloured like any other value, through the delegate when
        // given.
        if(value == null)
        {
            log.debug("rendering null value");
        }

        // The delegate, when given, handles text and formatting; only the colours are set here.
        Component renderer = delegate != null ? delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col):
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        Color bgrd = null;
        Color fgrd = null;

        int mcol = -1;
        int mrow = -1;

        // Converted to model indices because the provider reads the table model, whose order
        // differs from the view once columns are moved or rows are sorted.
        mcol = table.convertColumnIndexToModel(col);
        mrow = table.convertRowIndexToModel(row);

        if(isSelected)
        {
            fgrd = table.getSelectionForeground();
            bgrd = table.getSelectionBackground();
        }
        else
        {
            ColorPair colorPair = provider.getColorPair(mrow, mcol);

            fgrd = colorPair.frontColor;
            bgrd = colorPair.backColor;
        }

        // Both colours are set on every call because renderer components are reused from cell to
        // cell, so a colour left unset would carry over from the previous cell.
        renderer.setBackground(bgrd);
        renderer.setForeground(fgrd);


        return renderer;
    }
}
