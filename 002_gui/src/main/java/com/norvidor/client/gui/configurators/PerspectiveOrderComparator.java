/*
 * Orders perspectives in ascending visualization order through one shared, lazily created
 * instance. For example, orders 2 and 5 compare negative, so 2 sorts first.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.util.Comparator;

public class PerspectiveOrderComparator implements Comparator<Perspective> {



	private static PerspectiveOrderComparator singleton;
	
	private PerspectiveOrderComparator() {};
	
	
	public static PerspectiveOrderComparator getInstance() {
		if (singleton == null)
			singleton = new PerspectiveOrderComparator();

		return singleton;
	}


	
	public int compare(Perspective o1, Perspective o2) {
		// The same object compares equal without its order being read.
		if (o1 == o2) return 0;
		Integer order1 = o1.getVisualizationOrder();
		Integer order2 = o2.getVisualizationOrder();
		// Integer.compareTo throws NullPointerException if a perspective's order is null.
		return order1.compareTo(order2);
	}

}
