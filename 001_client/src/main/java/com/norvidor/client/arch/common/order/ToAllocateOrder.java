/*
 * Holds a trade waiting for allocation: side, account, price, size, product, trade ids and a
 * trade-type character, plus the status and stamp it inherits from TradeOrder. The constructor
 * routes every argument through the setters. newInstance copies a source by feeding its getters
 * back into that constructor, then sets the market, which the constructor does not take. Requested
 * size and price, the allocation id and the market are set separately after construction.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;

public class ToAllocateOrder extends TradeOrder implements Cloneable {
    public static String PRODUCT_CODE = "PRODUCT_CODE";
    protected String productCode;
    protected Size size;
    protected Size requestedSize;
    private String market;
    private Price price;
    private Price requestedPrice;
    private ActionType action;
    private String tradeId;
    private String secondaryTradeId;
    private boolean isToSet = false;
    private String allocID;
    private char tradeType;

    public ToAllocateOrder(ActionType action, Account account, Price price, Size size, String productId, String tradeId, String secondaryTradeId, long millis, boolean isToSet, char tradeType) {
        this.setProductCode(productId);
        this.setAccount(account);
        this.setSize(size);
        this.setPrice(price);
        this.setActionType(action);
        // The implicit TradeOrder no-argument constructor has already stamped the current time,
        // and this call overwrites it with the given millis.
        this.setStamp(millis);

        this.setTradeId(tradeId);
        this.setSecondaryTradeId(secondaryTradeId);
        this.setToSet(isToSet);
        this.setTradeType(tradeType);
    }

    /**
     * Builds a new order instead of cloning. allocID, the requested size and price, and TradeOrder
     * fields outside the constructor (status, order ids, users, flags) come back at their
     * defaults, for example status UnConfirmed and order id null. Account, Price and Size objects
     * are shared with the source, not copied.
     */
    public static ToAllocateOrder newInstance(ToAllocateOrder source) {
        ToAllocateOrder order = new ToAllocateOrder(source.getActionType(), source.getAccount(), source.getPrice(), source.getSize(), source.getProductCode(), source.getTradeId(), source.getSecondaryTradeId(), source.getStamp(), source.isToSet(), source.getTradeType());
        order.setMarket(source.getMarket());
        return order;
    }

    public char getTradeType() {
        return tradeType;
    }

    public void setTradeType(char tradeType) {
        this.tradeType = tradeType;
    }

    public boolean isToSet() {
        return isToSet;
    }

    public void setToSet(boolean isToSet) {
        this.isToSet = isToSet;
    }

    @Override
    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;

    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public void setActionType(ActionType action) {
        this.action = action;
    }

    @Override
    public ActionType getActionType() {
        return this.action;
    }

    @Override
    public String getOrderDescription() {
        // Has no description text and returns null, so callers that build text from descriptions
        // get null back for this type.
        return null;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getTradeId() {
        return this.tradeId;
    }

    public void setSecondaryTradeId(String secondaryTradeId) {
        this.secondaryTradeId = secondaryTradeId;
    }

    public String getSecondaryTradeId() {
        return this.secondaryTradeId;
    }

    public String getAllocID() {
        return allocID;
    }

    public void setAllocID(String allocID) {
        this.allocID = allocID;
    }

    @Override
    public Object clone() {
        // Delegates to TradeOrder.clone, which is Object's shallow field copy, so the clone shares
        // its Price, Size and Account objects with this order.
        return super.clone();
    }

    public Size getRequestedSize() {
        return requestedSize;
    }

    public void setRequestedSize(Size requestedSize) {
        this.requestedSize = requestedSize;
    }

    public Price getRequestedPrice() {
        return requestedPrice;
    }

    public void setRequestedPrice(Price requestedPrice) {
        this.requestedPrice = requestedPrice;
    }
}
