package com.norvidor.client.gui.ui.comp.renderers;

import java.awt.Font;

/**
 * Supplies the font per cell, keyed by the same row and column a renderer draws.
 */
public interface FontProvider {
	/** Determines the font for the intersection of the
	 * specified row and column. */
	public Font getFont(int row, int column);
}
