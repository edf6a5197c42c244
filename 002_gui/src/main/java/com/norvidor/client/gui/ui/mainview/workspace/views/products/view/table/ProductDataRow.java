/*
 * Base for one product row of the table. It holds the row's cell values, the product id, a sort
 * position and per-row bid and offer details such as order ids, account ids and prices. Rows sort
 * by position and fall back to the product id when neither row has one, while equality looks only
 * at the product id.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table;

import com.norvidor.client.arch.common.price.Price;

import java.util.List;

public abstract class ProductDataRow implements Comparable<ProductDataRow>
{
    /**
     * The cell values for the row; getData returns the same list object the constructor received,
     * not a copy.
     */
    private List<Object> data;
    private String pid;
    private Integer    order;
    /**
     * Stays -1 until setDepthIndex assigns a depth level.
     */
    private int depthIndex = -1;
    private String bidOrderId;
    private String offerOrderId;
    private String bidAccountId;
    private String offerAccountId;
    private Price bidPrice;
    private Price offerPrice;

    public ProductDataRow(List<Object> data, String pid, Integer order)
    {
        super();
        this.order = order;
        this.data = data;
        this.pid  = pid;
    }

    public List<Object> getData()
    {
        return data;
    }

    public String getPid()
    {
        return pid;
    }
    
    /**
     * Unboxes the Integer, so a null order throws NullPointerException here.
     */
    public int getOrder()
    {
        return order;
    }
    
    public String getBidAccountId()
    {
        return bidAccountId;
    }

    
    public void setBidAccountId(String bidAccountId)
    {
        this.bidAccountId = bidAccountId;
    }

    
    public String getOfferAccountId()
    {
        return offerAccountId;
    }

    
    public void setOfferAccountId(String offerAccountId)
    {
        this.offerAccountId = offerAccountId;
    }

    
    public Price getBidPrice()
    {
        return bidPrice;
    }

    
    public void setBidPrice(Price bidPrice)
    {
        this.bidPrice = bidPrice;
    }

    
    public Price getOfferPrice()
    {
        return offerPrice;
    }

    
    public void setOfferPrice(Price offerPrice)
    {
        this.offerPrice = offerPrice;
    }

    /**
     * Returns the previous order, so the caller can see what was replaced; for example,
     * setOrder(4) on a row at 2 returns 2.
     */
    public Integer setOrder(Integer order)
    {
        Integer ret = this.order;
        this.order = order;
        return ret;
    }
    
    public int getDepthIndex()
    {
        return depthIndex;
    }
    
    public void setDepthIndex(int depthIndex)
    {
        this.depthIndex = depthIndex;
    }
   
    @Override
    public boolean equals(Object obj)
    {
        // Two rows with the same pid are equal whatever their order or prices.
        ProductDataRow objTC = (ProductDataRow) obj;
        return pid.equals(objTC.pid) ;
    }
    
    /**
     * Both rows' orders are checked for -1. Orders 2 and 5 compare as 2 < 5, and if both
     * orders are -1 the pids "AAA" and "BBB" compare instead. When one row's order is -1 and
     * the other's is set, -1 sorts first.
     */
    @Override
    public int compareTo(ProductDataRow obj)
    {
        try{

            // An order of -1 means no explicit position; fall back to the product id
            if (obj.getOrder() != -1 || this.order != -1) {
                return this.order.compareTo(obj.getOrder());
            }
            
            return pid.compareTo(obj.getPid());
        } catch(Exception e){
            // Any exception, such as unboxing a null order, makes this row compare as greater than
            // obj.
            return 1;
        }
    }

    public String getBidOrderId()
    {
        return bidOrderId;
    }

    public void setBidOrderId(String bidOrderId)
    {
        this.bidOrderId = bidOrderId;
    }

    public String getOfferOrderId()
    {
        return offerOrderId;
    }

    public void setOfferOrderId(String offerOrderId)
    {
        this.offerOrderId = offerOrderId;
    }
}
