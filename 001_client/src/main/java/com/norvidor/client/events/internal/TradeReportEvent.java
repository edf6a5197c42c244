package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;

import java.math.BigDecimal;

/**
 * 
 * class contains information about trade
 *
 */
public  class TradeReportEvent extends GenericEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Object fields, including price and size, stay null until their setters are called.
     */
    private BigDecimal price;

    private BigDecimal size;

    private Account accountBuy;

    private Account accountSell;

    private String productId;

    private String requestId;

    private long timeInMillis;

    private char tradeType;

    private String tradeId;
    
    private String secondaryTradeId;

    /**
     * Buy and sell sides keep separate order ids, accounts and confirmation flags.
     */
    private String orderIdBuy;
    
    private String orderIdSell;

    private boolean toConfirmBuy;
    
    private boolean toConfirmSell;
    
    private boolean lastMessage;

    /**
     * Fixed at construction and never changed by any setter: the no-argument constructor makes it
     * true, the market constructor makes it false.
     */
    private final boolean empty;
    
    /**
     * Constructor
     */
    public TradeReportEvent() {
        // Builds an empty placeholder event with no market.
        super();
        this.empty=true;
    }
    /**
     * Reports only which constructor was used. It stays true even if every field is later filled
     * in through setters.
     */
    public boolean isEmpty(){
        return empty;
    }
    /**
     * Constructor
     * @param market
     */
    public TradeReportEvent(final String market) {
        super();
        this.empty=false;
        this.setSegmentId(market);
    }

    public boolean isLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(boolean lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * @return the price
     */
    public BigDecimal getPrice() {
        return this.price;
    }

    /**
     * @param price
     *            the price to set
     */
    public void setPrice(final BigDecimal price) {
        this.price = price;
    }

    /**
     * @return the size
     */
    public BigDecimal getSize() {
        return this.size;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(final BigDecimal size) {
        this.size = size;
    }

    /**
     * @return the account
     */
    public Account getAccountBuy() {
        return this.accountBuy;
    }

    /**
     * @param accountBuy
     *            the account to set
     */
    public void setAccountBuy(final Account accountBuy) {
        this.accountBuy = accountBuy;
    }

    public Account getAccountSell() {
        return accountSell;
    }

    /**
     * @param accountSell
     */
    public void setAccountSell(final Account accountSell) {
        this.accountSell = accountSell;
    }

    /**
     * @return the productId
     */
    public String getProductId() {
        return this.productId;
    }

    /**
     * @param productId
     *            the productId to set
     */
    public void setProductId(final String productId) {
        this.productId = productId;
    }

    /**
     * @return the requestId
     */
    public String getRequestId() {
        return this.requestId;
    }

    /**
     * @param requestId
     *            the requestId to set
     */
    public void setRequestId(final String requestId) {
        this.requestId = requestId;
    }

    /**
     * @return the timeInMillis
     */
    public long getTimeInMillis() {
        return this.timeInMillis;
    }

    /**
     * @param timeInMillis
     *            the timeInMillis to set
     */
    public void setTimeInMillis(final long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    /**
     * @return the tradeType
     */
    public char getTradeType() {
        return this.tradeType;
    }

    /**
     * @param tradeType
     *            the tradeType to set
     */
    public void setTradeType(final char tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * @return the tradeId
     */
    public String getTradeId() {
        return this.tradeId;
    }

    /**
     * @param tradeId
     *            the tradeId to set
     */
    public void setTradeId(final String tradeId) {
        this.tradeId = tradeId;
    }
    
    public String getSecondaryTradeId() {
        return this.secondaryTradeId;
    }

    public void setSecondaryTradeId(final String secondaryTradeId) {
        this.secondaryTradeId = secondaryTradeId;
    }
    /**
     * @return the orderIdBuy
     */
    public String getOrderIdBuy() {
        return this.orderIdBuy;
    }

    /**
     * @param orderIdBuy
     *            the orderIdBuy to set
     */
    public void setOrderIdBuy(final String orderIdBuy) {
        this.orderIdBuy = orderIdBuy;
    }
    /**
     * @return the orderIdSell
     */
    public String getOrderIdSell() {
        return this.orderIdSell;
    }

    /**
     * @param orderIdSell
     *            the orderIdSell to set
     */
    public void setOrderIdSell(final String orderIdSell) {
        this.orderIdSell = orderIdSell;
    }

    public boolean isToConfirmBuy() {
        return toConfirmBuy;
    }

    public void setToConfirmBuy(boolean toConfirmBuy) {
        this.toConfirmBuy = toConfirmBuy;
    }

    public boolean isToConfirmSell() {
        return toConfirmSell;
    }

    public void setToConfirmSell(boolean toConfirmSell) {
        this.toConfirmSell = toConfirmSell;
    }
    
}
