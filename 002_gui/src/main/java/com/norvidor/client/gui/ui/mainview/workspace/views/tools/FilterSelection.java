/*
 * Mutable holder of the criteria chosen for filtering: origin and target accounts, segment and
 * instrument lists, product, type and price. Fields are public and set directly. toString prints
 * them for logging.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.common.price.Price;

import java.util.List;

public class FilterSelection {
	public String origAccount;
	public List<String> segments;
	public List<String> instruments;
	public String product;
	public String type;
	public Price price;
	public String targetAccount;

	@Override
	public String toString() {
		return "FilterSelection [origAccount=" + origAccount + ", segment=" + segments + ", instrument=" + instruments
				+ ", product=" + product + ", type=" + type + ", Price=" + price + ", targetAccount=" + targetAccount
				+ "]";
	}

}
