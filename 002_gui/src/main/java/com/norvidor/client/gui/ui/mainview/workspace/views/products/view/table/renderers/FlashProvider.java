/*
 * Answers whether a cell is in its flash-on phase and how many times it has flashed.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

public interface FlashProvider {
	
	boolean isFlashOn(int row, int col);

	int getNumberOfFlashes(int row, int col);
}
