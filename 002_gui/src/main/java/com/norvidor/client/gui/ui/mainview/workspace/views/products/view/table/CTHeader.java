package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.product.TableProductProp;

/**
 * Header value of a market-watch column: the property it shows and its short (displayed) name.
 */
public class CTHeader {

	public final TableProductProp prop;
	public final String header;

	public CTHeader(TableProductProp prop, String header) {
		this.prop = prop;
		this.header = header;
	}

	@Override
	public String toString() {
		return header;
	}
}
