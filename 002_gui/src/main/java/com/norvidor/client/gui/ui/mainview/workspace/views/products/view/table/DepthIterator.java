/*
 * Iterates one side of a product's book, also reporting that side and that product.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.BookEntry;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.util.Side;

import java.util.Iterator;

public interface DepthIterator extends Iterator<BookEntry> {
	public Side getSide();
	public IProduct getProduct();
}
