package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import java.awt.Color;

/**
 * One depth table cell: the formatted text plus the colors it was last rendered with.
 */
public class PDCell {

	private final String value;
	private Color fg;
	private Color bg;

	public PDCell(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setFg(Color fg) {
		this.fg = fg;
	}

	public void setBg(Color bg) {
		this.bg = bg;
	}

	@Override
	public String toString() {
		// A null value (e.g. no rate) shows as empty text.
		return value == null ? "" : value;
	}
}
