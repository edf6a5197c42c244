/*
 * Holds one order's entry in a product depth view: size, price, account, side, timestamp, and an
 * optional order id and party. All constructors delegate to the six-argument one. Price and
 * account are used both for equality and for getGroupKey, so rows sharing a price and account can
 * be grouped even when their order ids differ.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.price.Price;

public class DepthRowData {
    private Account myOrderAccount;
    private Size myOrderSize;
    private Price myOrderPrice;
    /**
     * Being transient, the stamp is skipped by Java serialization, and it also plays no part in
     * toString or equals.
     */
    private transient long myOrderStamp;
    private ActionType action;
    private String orderId;
    private String party;

    public DepthRowData(Size size, Price price, Account account, ActionType action, long stamp,
                        String orderId) {
        this.myOrderSize = size;
        this.myOrderPrice = price;
        this.myOrderAccount = account;
        this.myOrderStamp = stamp;
        this.action = action;
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "DepthRowData [myOrderAccount=" + myOrderAccount + ", myOrderSize=" + myOrderSize + ", myOrderPrice="
                + myOrderPrice + ", action=" + action + ", orderId=" + orderId + ", party=" + party + "]";
    }

    public DepthRowData(Size size, Price price, Account account, ActionType action, long stamp) {
        // With a null order id, this row never equals any row, including itself.
        this(size, price, account, action, stamp, null);
    }

    public DepthRowData(Size size, Price price, Account account, ActionType action, long stamp,
                        String orderId, String party) {
        this(size, price, account, action, stamp, orderId);
        // Party is assigned after delegation and is the only field not set by the six-argument
        // constructor; other constructors leave it null until setParty.
        this.party = party;
    }

    @Override
    public boolean equals(Object data) {
        // A null or non-DepthRowData argument throws here rather than returning false.
        DepthRowData depthRowData = (DepthRowData) data;

        // Rows are equal only when price, account and a non-null order id all match
        return
            (this.getMyOrderPrice()).equals(depthRowData.getMyOrderPrice()) &&
                (this.getMyOrderAccount()).equals(depthRowData.getMyOrderAccount()) &&
                this.getOrderId() != null && depthRowData.getOrderId() != null &&
                this.getOrderId().equals(depthRowData.getOrderId());
    }

    public String getGroupKey() {
        // Concatenates without a separator: a price printing as "10.5" and account "ACC1" give
        // "10.5ACC1".
        return this.getMyOrderPrice().toString() + this.getMyOrderAccount().toString();
    }

    // Constant hash, since equality depends on the mutable order id
    @Override
    public int hashCode() {
        // Every row shares one hash bucket, so hashed collections fall back to equals on each
        // lookup.
        return 0;
    }

    public Account getMyOrderAccount() {
        return myOrderAccount;
    }

    public Size getMyOrderSize() {
        return myOrderSize;
    }

    public Price getMyOrderPrice() {
        return myOrderPrice;
    }

    public long getMyOrderStamp() {
        return myOrderStamp;
    }

    public ActionType getAction() {
        return action;
    }

    public void setMyOrderSize(Size myOrderSize) {
        this.myOrderSize = myOrderSize;
    }

    public void setMyOrderStamp(long myOrderStamp) {
        this.myOrderStamp = myOrderStamp;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Changing the id changes which rows this one equals.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getParty() {
        return party;
    }

    public void setParty(String party) {
        this.party = party;
    }
}
