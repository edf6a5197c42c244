/*
 * Represents one depth level row beneath an instrument row, adding nothing to the base row.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import java.util.List;

public class LevelRow extends ProductDataRow {
	
	public LevelRow(List<Object> data, String pid, Integer order) {
		super(data, pid, order);
	}
  
}
