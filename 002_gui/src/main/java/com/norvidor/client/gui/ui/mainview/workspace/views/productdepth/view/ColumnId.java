package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

/**
 * The column specifier. semantic of the strings in the columns headers will explain these names. 
 */
public enum ColumnId {
	/**
	 * Declaration order matters because ProductDepthTableModel maps column index i to
	 * ColumnId.values()[i].
	 */
	MySize, Volume, Price, Rate
}
