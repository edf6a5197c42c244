/*
 * Lists the blotter columns in model order, time then detail, and gives the CSV export a
 * column-type lookup that reports Price for every column.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.view;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.util.ColTypes;

public enum BlotterTableProp {
	TIME, DETAIL;

	public static ColTypes getColTypes() {
		return new ColTypes() {
			@Override
			public Class<?> getType(int j) {
				return Price.class;
			}
		};
	}
}
