package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.table;

import com.norvidor.client.gui.ui.comp.view.quotes.ColorPair;

import java.awt.Font;

/**
 * One order store cell: the text shown plus the row colours and font set by setPresentation.
 */
public class TOCell {

	private String value;
	private ColorPair colors;
	private Font font;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ColorPair getColors() {
		return colors;
	}

	public void setColors(ColorPair colors) {
		this.colors = colors;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	@Override
	public String toString() {
		// A null value shows as empty text.
		return value == null ? "" : value;
	}
}
