/*
 * Supplies per-cell foreground and background colors by row and model column. It also offers
 * predicates telling renderers which model columns hold status, last price, last size, common
 * price, size, change-price, TNA and EQV values.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import java.awt.Color;

public interface ColorProvider {
	
	public Color getForeground(int row, int column);
	
	public Color getBackground(int row, int column);
	
	public boolean isTheStatusCol(int col);
	
	public boolean isTheLastPriceCol(int col);
	
	public boolean isTheLastSizeCol(int col);
	
	public boolean isACommonPriceCol(int col);
	
	public boolean isASizeCol(int col);
	
	public boolean isAChangePriceCol(int col);
	
	public boolean isATNACol(int col);
	
	public boolean isAEQVCol(int col);	
}
