package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

import java.awt.Color;

/**
 * One private blotter cell: the text shown, the row colors and the row that owns it.
 */
public class PBCell {

	private final PBRow row;
	private final Color colorBg;
	private final Color colorFg;
	private final String value;

	public PBCell(PBRow row, Color colorBg, Color colorFg, String value) {
		this.row = row;
		this.colorBg = colorBg;
		this.colorFg = colorFg;
		this.value = value;
	}

	public Color getColorBg() {
		return colorBg;
	}

	public Color getColorFg() {
		return colorFg;
	}

	@Override
	public String toString() {
		// A null value shows as empty text.
		return value == null ? "" : value;
	}
}
