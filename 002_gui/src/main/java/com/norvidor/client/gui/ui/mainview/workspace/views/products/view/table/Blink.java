/*
 * Pairs a product id with a column index to mark one cell for flashing.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

public class Blink {

	final String pid;
	final int col;

	public Blink(String pid, int col) {
		this.pid = pid;
		this.col = col;
	}
}
