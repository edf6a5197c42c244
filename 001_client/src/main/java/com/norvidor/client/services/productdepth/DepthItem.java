/*
 * An order entry in a product's depth book, holding price, size, time and order id. Equality and
 * hash code rest on the order id alone. Ordering, through the item acting as its own Comparator,
 * goes by price and then by time, so two entries can share a sort position yet be unequal, or be
 * equal yet sit apart.
 */
package com.norvidor.client.services.productdepth;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;

import java.util.Comparator;

/**
 * Entry of order in OASIS depth book
 * Note that this is comparable with other DepthItem
 */
public class DepthItem implements Comparator<DepthItem> {
    private Price price;
    private Size size;
    private long time;
    private String orderId;

    public DepthItem(Price price, Size size, long time, String orderId) {
        this.price = price;
        this.size = size;
        this.time = time;
        this.orderId = orderId;
    }

    public boolean equals(Object another) {
        if(another instanceof DepthItem && ((DepthItem) another).getOrderId().equals(this.orderId)) return true;
        return false;
    }

    public int hashCode() {
        return orderId == null ? 0 : orderId.hashCode();
    }

    public Price getPrice() {
        return price;
    }

    public Size getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Orders by price first and breaks ties by time, earlier first: at price 10, an entry at time
     * 5 sorts before one at time 8.
     */
    private int compareTo(Object o) {
        DepthItem di = (DepthItem) o;
        int resp = price.compareTo(di.getPrice());
        if(resp == 0)
            resp = Long.compare(this.getTime(), di.getTime());
        return resp;
    }

    /**
     * Uses o1's own ordering and ignores the receiving instance, so any DepthItem can serve as the
     * comparator.
     */
    public int compare(DepthItem o1, DepthItem o2) {
        return o1.compareTo(o2);
    }
}
