package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view;

import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;

import java.awt.Color;

/**
 * One blotter cell: the text shown, the item colors and the item it comes from (used for sorting
 * by time).
 */
public class BlotterCell {

	final Color fg;
	final Color bg;
	final String text;
	final BlotterItemDetails item;

	public BlotterCell(Color fg, Color bg, String text, BlotterItemDetails item) {
		this.fg = fg;
		this.bg = bg;
		this.text = text;
		this.item = item;
	}

	@Override
	public String toString() {
		return text == null ? "" : text;
	}
}
