/*
 * Represents a product's main table row, which owns the depth level rows shown under it. Together
 * they form a group of getGroupSize rows that DataRowManager inserts, moves and deletes as a unit.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import java.util.ArrayList;
import java.util.List;

public class InstrumentRow extends ProductDataRow {
	private final List<LevelRow> levels = new ArrayList<>();
	private boolean expanded = false;
	
	public InstrumentRow(ArrayList<Object> data, String pid, Integer order) {
		super(data, pid, order);
	}
	
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public boolean isExpanded() {
		return expanded;
	}
	
	public List<LevelRow> getLevels() {
		return levels;
	}
	
	/**
	 * Counts the row itself plus its levels, e.g. 3 with two levels.
	 */
	public int getGroupSize() {
		return levels.size() + 1;
	}

	@Override
	public String toString() {
		return "InstrumentRow [levels=" + levels.size() + ", expanded=" + expanded + "]";
	}
	
	/**
	 * A blank row has no product id.
	 */
	public boolean isEmpty() {
		return getPid() == null || getPid().isEmpty();
	}
}
