package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Color;

/**
 * Gives every cell of the cancelled-trades table one fixed black-and-white colour pair, whatever
 * its row or column. The per-colour getters throw, so callers must use getColorPair, as
 * CancelledTradesTableCellRenderer does.
 */
public class CancelledTradesColorProvider implements ColorProvider {

    private static final Color WHITE = Color.WHITE;
    private static final Color BLACK = Color.BLACK;

    private static final ColorPair ACTIVE_COLOR = new ColorPair(BLACK, WHITE);

    public CancelledTradesColorProvider() {
    }

    @Override
    public ColorPair getColorPair(int row, int col) {
        return ACTIVE_COLOR;
    }

    @Override
    public synchronized Color getBackground(int row, int column) {
        // This getter and the foreground getter throw on purpose, forcing callers onto the paired
        // lookup.
        throw new UnsupportedOperationException("Use getColorPair()");
    }

    @Override
    public synchronized Color getForeground(int row, int column) {
        throw new UnsupportedOperationException("Use getColorPair()");
    }
}
