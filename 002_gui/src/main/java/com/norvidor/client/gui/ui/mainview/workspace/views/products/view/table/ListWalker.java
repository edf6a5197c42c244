/*
 * Iterates a list one step at a time upward or downward from a starting index, exposing the index
 * last visited.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListWalker<T> implements Iterator<T> {
	private static final Log log = LogFactory.getLog(ListWalker.class);

	private final List<T> data;
	private final boolean up;
	private int index;

	public ListWalker(List<T> data, boolean up, int index) {
		this.data = data;
		this.up = up;
		this.index = index;
	}

	@Override
	public boolean hasNext() {
		// next() moves before reading, so the start index itself is never returned and the walk
		// stops at either end of the list.
		return up && index > 0 || !up && index < (data.size() - 1);
	}

	@Override
	public T next() {
		index += up ? -1 : 1;
		return data.get(index);
	}

	public int getPosition() {
		return index;
	}
}
