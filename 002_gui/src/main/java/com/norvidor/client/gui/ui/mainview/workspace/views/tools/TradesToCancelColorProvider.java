/*
 * Colours every cell of a row in the trades-to-cancel table by the age of that row's trade. Once
 * the seconds elapsed since its DATE value reach the cancel timeout from TradeCancelHelper, the
 * row uses the expired pair; otherwise it uses the active pair. Only getColorPair is supported,
 * and the single-colour getters throw.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;
import com.norvidor.client.gui.util.ColorSuite;
import com.norvidor.client.gui.util.TimeUtils;

import java.awt.Color;

import javax.swing.JTable;

public class TradesToCancelColorProvider implements ColorProvider {

    private static final Color WHITE = Color.WHITE;
    private static final Color BLACK = Color.BLACK;

    private static final Color GREY = ColorSuite.DARK_GRAY;

    private static final ColorPair ACTIVE_COLOR = new ColorPair(BLACK, WHITE);
    private static final ColorPair EXPIRED_COLOR = new ColorPair(WHITE, GREY);

    private JTable table;

    public TradesToCancelColorProvider(JTable table) {
        this.table = table;
    }

    @Override
    public ColorPair getColorPair(int row, int col)
    {
        // The row must be a model index and the DATE cell must hold a String; the column is
        // ignored, so all cells of a row share colours.
        String date = (String) table.getModel().getValueAt(row, TradesToCancelTableProp.DATE.ordinal());

        return getColorPair(date);
    }

    private ColorPair getColorPair(String tradeDate) {

        // trades older than the cancel timeout are shown as expired
        if(TimeUtils.dateDiffFromNowInSeconds(tradeDate) >= TradeCancelHelper.getTradeCancelTimeoutRequest())
            return EXPIRED_COLOR;
        else
            return ACTIVE_COLOR;
    }

    @Override
    public synchronized Color getBackground(int row, int column) {
        throw new UnsupportedOperationException("Use getColorPair()");
    }

    @Override
    public synchronized Color getForeground(int row, int column) {
        throw new UnsupportedOperationException("Use getColorPair()");
    }
}
