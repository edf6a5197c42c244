/*
 * Abstract base for orders. It holds the client, original, server, replaced and secondary ids, the
 * account, user names, time-in-force, a creation stamp and a Status object; subclasses supply the
 * action, product code and description. activate, cancel, suspend and reactivate pass the order to
 * its current Status, so whether a transition is allowed depends on the status held at that moment
 * and may end in UnConsistentStateException. getProperties builds the common key/value view, which
 * subclasses extend by calling super and adding their own keys. Boolean flags record cancel and
 * replace status receipt, book placement and cancel-on-connection-loss handling.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.order.status.UnConfirmed;
import com.norvidor.client.arch.common.order.status.UnConsistentStateException;
import com.norvidor.client.arch.common.order.tifs.DAY_Tif;
import com.norvidor.client.arch.common.order.tifs.OrderTif;

import java.util.Date;
import java.util.HashMap;

import quickfix.RuntimeError;

/**
 * @see Examinable
 * @see ToAllocateOrder
 */

public abstract class TradeOrder implements Examinable, Cloneable {

    /**
     * Left null here; subclass constructors assign it, for example StopMarketOrder with STOP.
     */
    protected OrderType orderType;
    protected boolean workingIndicator;
    private long stamp;
    private String orderId;
    private String originalOrderId;
    /**
     * Server ids start as empty strings rather than null, so getServerOrderID returns "" until a
     * server id is set.
     */
    private String serverOrderId = "";
    private String replacedServerOrderId = "";
    private String secondaryOrderId = null;
    private Status status;
    private String userName;
    private Account account;
    private boolean putInBook;
    protected boolean haveToCancelLastOrder;
    /**
     * Defaults to a DAY_Tif instance, which isSuitableForCancelOnDisconnect inspects through
     * getTif().
     */
    private OrderTif orderTif = new DAY_Tif();
    private String text;
    private String originatingUser;
    private String modifyingUser;
    private OrderSource source = OrderSource.MANUAL;

    private boolean receiveStatusCancel = false;
    private boolean receiveStatusReplace = false;
    private boolean orderStatus = false;

    private boolean haveToCancelOnConnectionLoss = false;

    public TradeOrder(String orderId, Account anAccount) {
        // Chains to the no-argument constructor first, so the stamp and the UnConfirmed status are
        // set before the id and account.
        this();
        this.orderId = orderId;
        this.setAccount(anAccount);
    }

    public TradeOrder(String orderId) {
        this();
        this.orderId = orderId;
    }

    public TradeOrder() {
        // Wrapping the millis in a Date and reading getTime() back gives the same value as
        // System.currentTimeMillis() alone.
        this.stamp = new Date(System.currentTimeMillis()).getTime();
        this.status = UnConfirmed.getInstance();
    }

    public abstract ActionType getActionType();

    public String getOriginatingUser() {
        return originatingUser;
    }

    public void setOriginatingUser(String originatingUser) {
        this.originatingUser = originatingUser;
    }

    public OrderSource getSource() {
        return source;
    }

    public void setSource(OrderSource source) {
        this.source = source;
    }

    /**
     * The current status decides whether activation is legal for this order and can reject it with
     * UnConsistentStateException; cancel, suspend and reactivate below follow the same pattern.
     */
    public void activate() throws UnConsistentStateException {
        this.status.activate(this);
    }


    public void cancel() throws UnConsistentStateException {
        this.status.cancel(this);
    }


    public void suspend() throws UnConsistentStateException {
        this.status.suspend(this);
    }


    public void reactivate() throws UnConsistentStateException {
        this.status.reactivate(this);
    }

    /**
     * Builds a new map on each call, so a subclass such as StopMarketOrder can add keys to the
     * result of super.getProperties() without affecting other callers. ACCOUNT holds the account
     * id, or "" when no account is set.
     */
    @Override
    public HashMap<OrderProperty, Object> getProperties() {

        HashMap<OrderProperty, Object> resp = new HashMap<>();
        resp.put(OrderProperty.STAMP, this.getStamp());
        resp.put(OrderProperty.ACCOUNT, this.getAccountId());
        resp.put(OrderProperty.STATUS, this.getStatus());
        resp.put(OrderProperty.ORDER_TYPE, this.getOrderType());
        resp.put(OrderProperty.ORDER_ID, this.getClientOrderID());
        resp.put(OrderProperty.SERVER_ORDER_ID, this.getServerOrderID());

        // the modifying user takes precedence over the originating one
        if (this.getModifyingUser() != null) {
            resp.put(OrderProperty.USERNAME, this.getModifyingUser());
        } else if (this.getOriginatingUser() != null) {
            // When neither user is set, no USERNAME entry is added at all, rather than one mapped
            // to null.
            resp.put(OrderProperty.USERNAME, this.getOriginatingUser());
        }

        return resp;

    }

    public boolean isCancellable() {
        // Cancellability comes only from the current status's canOut, not from any flag on the
        // order.
        return this.status.canOut();
    }

    public OrderTif getOrderTif() {
        return orderTif;
    }

    public void setOrderTif(OrderTif tif) {
        this.orderTif = tif;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public boolean getWorkingIndicator() {
        return workingIndicator;
    }


    protected String getEstado() {
        // The text comes from the status object's toString; setEstado maps text back to a Status
        // through Status.getEstado.
        return status.toString();
    }

    public String getUserName() {
        return this.userName;
    }

    public Account getAccount() {
        return this.account;
    }

    public abstract String getProductCode();

    public abstract String getOrderDescription();

    public long getStamp() {
        return this.stamp;
    }

    public String getAccountId() {
        return (account != null) ? account.getID() : "";
    }

    public String getClientOrderID() {
        return this.orderId;
    }

    public String getServerOrderID() {
        return serverOrderId;
    }

    public String getReplacedServerOrderId() {
        return replacedServerOrderId;
    }

    public void setReplacedServerOrderId(String replacedServerOrderId) {
        this.replacedServerOrderId = replacedServerOrderId;
    }

    public String getSecondaryOrderId() {
        return secondaryOrderId;
    }

    public void setSecondaryOrderId(String secondaryOrderId) {
        this.secondaryOrderId = secondaryOrderId;
    }

    public Status getStatus() {
        // Restores UnConfirmed if setStatus(null) was called, so this getter never returns null.
        // The lifecycle methods, isCancellable and getEstado read the field directly and do not
        // get this fallback.
        if (this.status == null)
            this.status = UnConfirmed.getInstance();

        return this.status;
    }


    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public void setWorkingIndicator(boolean indicator) {
        this.workingIndicator = indicator;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    protected void setEstado(String estado) {
        setStatus(Status.getEstado(estado));
    }

    public void setAccount(Account account) {
        this.account = account;
    }


    public void setOrderID(String orderId) {
        this.orderId = orderId;
    }

    public void setServerOrderID(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setStatus(Status state) {
        this.status = state;
    }


    public boolean haveToCancelLastOrder() {
        return haveToCancelLastOrder;
    }

    public boolean haveToPutInBook() {
        return putInBook;
    }

    public void setPutInBook(boolean putInBook) {
        this.putInBook = putInBook;
    }

    public void setCancelLastOrder(boolean haveToCancelLastOrder) {
        this.haveToCancelLastOrder = haveToCancelLastOrder;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Object clone() {
        // Since the class implements Cloneable, Object.clone does not throw here; the catch only
        // converts the checked exception into quickfix's RuntimeError to satisfy the compiler.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeError(e);
        }
    }

    public void setOriginalOrderId(String originalOrderId) {
        this.originalOrderId = originalOrderId;
    }

    public String getOriginalOrderId() {
        return this.originalOrderId;
    }

    public void setReceiveStatusCancel(boolean reiciveStatusCancel) {
        this.receiveStatusCancel = reiciveStatusCancel;
    }

    public boolean isReceiveStatusCancel() {
        return this.receiveStatusCancel;
    }

    public void setOrderStatus(boolean orderStatus) {
        this.orderStatus = orderStatus;
    }

    public boolean isOrderStatus() {
        return this.orderStatus;
    }

    public boolean haveToCancelOnConnectionLoss() {
        return haveToCancelOnConnectionLoss;
    }

    public void setCancelOnConnectionLoss(boolean haveToCancelOnConnectionLost) {
        this.haveToCancelOnConnectionLoss = haveToCancelOnConnectionLost;
    }

    public void setReceiveStatusReplace(boolean receiveStatusReplace) {
        this.receiveStatusReplace = receiveStatusReplace;
    }

    public boolean isReceiveStatusReplace() {
        return receiveStatusReplace;
    }

    public String getModifyingUser() {
        return modifyingUser;
    }

    public void setModifyingUser(String modifyingUser) {
        this.modifyingUser = modifyingUser;
    }

    public boolean isSuitableForCancelOnDisconnect() {
        // True only when a TIF object is set and its getTif() equals TIF.DAY. A null TIF gives
        // false instead of an exception, and GTC, IOC, FOK or GTD also give false.
        return orderTif != null && TIF.DAY.equals(orderTif.getTif());
    }
}
