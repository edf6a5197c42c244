/*
 * Iterates one side of a product's depth, bids for BUY and offers for any other side, turning each
 * DepthData into a BookEntry as it is read.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.BookEntry;
import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.util.Side;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ADepthIterator implements DepthIterator {

	static final Log log = LogFactory.getLog(ADepthIterator.class);

	private static final List<DepthData> empty = Collections.emptyList();

	private final List<DepthData> data;
	private final Side side;
	private final Iterator<DepthData> it;

	private final IProduct		product;

	

	public ADepthIterator(IProduct prod, Side side) {
		this.product = prod;
		this.side = side;

		List<DepthData> temp = (side == Side.BUY) ? prod.getBids() : prod
				.getOffers();
		// A null list from the product becomes a shared empty list, so hasNext is false at once
		// instead of failing.
		this.data = (temp == null) ? empty : temp;
		this.it = data.iterator();
	}

	@Override
	public IProduct getProduct()		{ return product; }
	@Override
	public Side getSide()			{ return side; }

	@Override
	public boolean hasNext()		{ return it.hasNext(); }

	@Override
	public BookEntry next() {
		DepthData dd = it.next();
		
		// The size is handed over in its string form, built by string concatenation.
		return new BookEntry(dd.getPrice(), "" + dd.getSize(), dd.getAccount(), dd.getAccounts(), dd.getIdentity());
	}
}
