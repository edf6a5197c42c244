/*
 * Walks one side of a product's non-aggregated depth (bids for BUY, offers for any other side) and
 * turns each DepthData level into a BookEntry in list order. The list is read once in the
 * constructor, and a cursor moves forward one level on each next call.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.BookEntry;
import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.util.Side;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NADepthIterator implements DepthIterator
{
    static final Log            log   = LogFactory.getLog(NADepthIterator.class);
    private final static List<DepthData> empty = Collections.emptyList();
    private final List<DepthData> data;
    private final Side            side;
    /**
     * The cursor starts at -1 because next increments it before reading, so the first call reads
     * index 0.
     */
    private int                   priceOffset = -1;
    private final IProduct         product;

    public NADepthIterator(IProduct prod, Side side)
    {
        this.product = prod;
        this.side = side;
        List<DepthData> temp = side == Side.BUY ? prod.getNonaggregatedBids() : prod.getNonaggregatedOffers();
        
        // A null list from the product is replaced by the shared empty list, so hasNext simply
        // reports false.
        this.data = temp != null ? temp : empty;
    }
    
    @Override
    public IProduct getProduct()
    {
        return this.product;
    }
    
    @Override
    public Side getSide() 
    {
        return side;
    }

    @Override
    public boolean hasNext()
    {
        
        if (this.data.isEmpty())
            return false;
        
        // With three levels, offsets -1, 0 and 1 report true and offset 2 reports false, giving
        // exactly three entries.
        if (this.priceOffset < this.data.size() - 1)
            return true;
        
        else return false;
    }
    
    private void moveOn()
    {
        this.priceOffset++;
    }

    @Override
    public BookEntry next()
    {
        moveOn();
        DepthData dd = this.data.get(this.priceOffset);
        // The size is passed as its text form, and only the first identity of the level is kept.
        return new BookEntry(dd.getPrice(), dd.getSize().toString(), dd.getAccount(), dd.getAccounts(), dd.getIdentities()[0]);
    }
}
