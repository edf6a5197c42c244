package com.norvidor.client.gui.ui.comp.renderers;

import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Color;

/**
 * Supplies colors per cell; callers pass the row and column being drawn, so each call may return a
 * different color.
 */
public interface ColorProvider {
	/** Determines the foreground color for the intersection of the
	 * specified row and column. */
	public Color getForeground(int row, int column);
	/** Determines the background color for the intersection of the
	 * specified row and column. */
	public Color getBackground(int row, int column);
	/** Gets both foreground and background color for the intersection
	 * of the specified row and column. */
	public ColorPair getColorPair(int row, int column);
}
