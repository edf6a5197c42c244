/*
 * Holds an allocation acknowledgement. The allocation id, status, reject cause and confirm id are
 * set only by the constructors. Trade details such as price, size, symbol, both account strings,
 * side, trade type, timestamp, confirming user, order id and operation id are filled in afterward
 * through setters. Any of these that is never set stays null.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.events.GenericEvent;

import java.math.BigDecimal;
import java.util.Date;

public class AllocationAckEvent extends GenericEvent{


    private String allocID;
    private AllocationStatus allocStatus;
    private String allocRejCause;
    private String textStatus;
    private String confirmID;
    private String confirmingUser;
    /**
     * java.util.Date is mutable and kept by reference, so changing the Date after setTimestamp
     * also changes what getTimestamp returns.
     */
    private Date timestamp;
    private BigDecimal price;
    private String symbol;
    private String account;
    private String origAccount;
    /**
     * Size and price are BigDecimal, so they keep their exact decimal scale rather than being
     * rounded as binary floating point.
     */
    private BigDecimal size;
    private TradeType trdType;
    /**
     * setSide takes an ActionType named actionType and writes it to this field.
     */
    private ActionType side;
    private String orderId;
    private String operationId;

    /**
     * Leaves textStatus null. Use the five-argument constructor or setTextStatus to give it a
     * value.
     */
    public AllocationAckEvent(String allocID,AllocationStatus allocStatus,String allocRejCause,String confirmID){
        this.allocID = allocID;
        this.allocStatus = allocStatus;
        this.allocRejCause = allocRejCause;
        this.confirmID = confirmID;
    }

    /**
     * Same as the four-argument constructor but also sets textStatus.
     */
    public AllocationAckEvent(String allocID, AllocationStatus allocStatus, String allocRejCause, String confirmID, String textStatus) {
        this.allocID = allocID;
        this.allocStatus = allocStatus;
        this.allocRejCause = allocRejCause;
        this.confirmID = confirmID;
        this.textStatus = textStatus;
    }

    public String getConfirmID() {
        return confirmID;
    }


    public String getAllocID() {
        return allocID;
    }


    public AllocationStatus getAllocStatus() {
        return allocStatus;
    }


    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getOrigAccount() {
        return origAccount;
    }

    public void setOrigAccount(String origAccount) {
        this.origAccount = origAccount;
    }

    public BigDecimal getSize() {
        return size;
    }

    public void setSize(BigDecimal size) {
        this.size = size;
    }

    public String getAllocRejCause() {
        return allocRejCause;
    }

    public String getTextStatus() {
        return textStatus;
    }

    /**
     * Replaces any text given to the five-argument constructor.
     */
    public void setTextStatus(String text) {
        this.textStatus = text;
    }

    public TradeType getTrdType() {
        return trdType;
    }

    public void setTrdType(TradeType trdType) {
        this.trdType = trdType;
    }

    public void setTimestamp(Date timestamp){
        this.timestamp  = timestamp;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setSide(ActionType actionType) {
        this.side = actionType;
    }

    public ActionType getSide() {
        return side;
    }

    public String getConfirmingUser() {
        return confirmingUser;
    }

    public void setConfirmingUser(String confirmingUser) {
        this.confirmingUser = confirmingUser;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }
}
