package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import java.awt.Color;

/**
 * A symbol shown in the contract lists, with the colour telling its state (new, on screen,
 * ignored).
 */
public class ProductEntry {

	private final String symbol;
	private final Color color;

	public ProductEntry(String symbol, Color color) {
		this.symbol = symbol;
		this.color = color;
	}

	public String getSymbol() {
		return symbol;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public String toString() {
		return symbol;
	}
}
