/*
 * Supplies the same plain font for every cell, whatever model row and column it is asked about.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view;

import com.norvidor.client.gui.ui.comp.renderers.FontProvider;
import com.norvidor.client.gui.ui.comp.view.FontSettings;

import java.awt.Font;

public class BlotterFontProvider implements FontProvider {

	@Override
	public Font getFont(int mrow, int mcol) {
		return FontSettings.PLAIN_FONT;
	}
}
