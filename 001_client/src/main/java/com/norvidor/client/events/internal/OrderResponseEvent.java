/*
 * Base for order response events. The constructor clones the given order and records the clone,
 * its status and its stamp in three parallel lists, each holding one entry at index 0. Subclasses
 * adjust the reason and account id through the setters. The status and stamp lists can only be
 * reached from inside this class.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.events.GenericEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class that represents a response event for an order
 *
 */

public abstract class OrderResponseEvent extends GenericEvent {

    private static final long serialVersionUID = -3413633761886715765L;
    private List<TradeOrder> orders;
    private List<Status> status;
    private List<Long> stamps;
    private String accountId;
    private String msg;
    private String reason;

    public OrderResponseEvent(TradeOrder to) {
        // Works on a clone of the order; status and stamp are read from that clone, so all three
        // lists describe the same copy.
        TradeOrder clone = (TradeOrder) to.clone();
        getOrders().add(clone);
        getStatus().add(clone.getStatus());
        getStamps().add(clone.getStamp());
        // The account id is read from the original order, not from the clone.
        this.accountId = to.getAccountId();
    }

    public String getMessage() {
        return msg;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    private List<Status> getStatus() {
        if (status == null) {
            status = new ArrayList<Status>();
        }
        return status;
    }

    public List<TradeOrder> getOrders() {
        if (orders == null) {
            orders = new ArrayList<TradeOrder>();
        }
        return orders;
    }

    public TradeOrder getOrder() {
        // Reads the orders field directly; index 0 is the clone added by the constructor.
        return orders.get(0);
    }

    private List<Long> getStamps() {
        if (stamps == null) {
            stamps = new ArrayList<Long>();
        }
        return stamps;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

}
