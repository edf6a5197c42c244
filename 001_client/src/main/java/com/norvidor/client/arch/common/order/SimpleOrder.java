/*
 * Holds the state shared by single-instrument orders: side, product, market, segment, total,
 * filled and remaining sizes, average fill price, cash volume and the iceberg and CPX flags, on
 * top of what TradeOrder keeps. The constructor stores the side as a boolean and resolves the
 * product's segment once through CoreServiceUtils. getActionType turns the boolean back into the
 * BuyAction or SellAction singleton, which lets getOperationType compare sides by identity.
 * getProperties and getOrderDescription feed table rows and an HTML tooltip, and subclasses extend
 * both by calling super and adding entries or lines, while getPriceAsText is left to them.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Utils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

public abstract class SimpleOrder extends TradeOrder {
    
    private Size displayQuantity;
    private boolean iceberg;
    private boolean cpx;
    private String productCode;
    private Size size;
    private Size filledSize;
    private Size remainingSize;
    /**
     * True maps back to BuyAction and false to SellAction in getActionType; set from
     * ActionType.toBoolean at construction.
     */
    private boolean actionType;
    private String market;
    protected String segment;
    private Price avgPx;
    private Price cashVolume;
    private String clOrdIDReplaceRelated;

    public SimpleOrder() {}
    
    /**
     * Fill counters, average price and cash volume start at zero, so getProperties can call
     * toString on them before any fill arrives. The symbol serves as product code, and the segment
     * comes from a product lookup that yields null when it fails.
     */
    SimpleOrder(OrderTif tif, ActionType accion, String symbol, String orderId, Size size, String market, Account anAccount, boolean putInBook, boolean cancelLastOrder, boolean iceberg, Size displayQuantity, boolean cpx) {
        super(orderId, anAccount);

        filledSize = Size.ZERO;
        remainingSize = Size.ZERO;
        avgPx = Price.ZERO;
        cashVolume = Price.ZERO;
        this.actionType = accion.toBoolean();
        productCode = symbol;
        this.market = market;
        segment = getSegment(symbol);
        setSize(size);
        setOrderTif(tif);

        haveToCancelLastOrder = cancelLastOrder;
        this.iceberg = iceberg;
        this.displayQuantity = displayQuantity;
        this.cpx = cpx;
        setPutInBook(putInBook);
    }

    /**
     * Chooses the price column text by order type: LIMIT and STOP_LIMIT show the subclass price
     * text; MARKET and MARKET_TO_LIMIT show "STM" while the working indicator is set and the price
     * text otherwise; STOP always shows "STM"; every other type, STOP_LIMIT_MERVAL included, gives
     * an empty string.
     */
    public String getPriceString() {
        OrderType ordType = getOrderType();
        String price = ("");

        if (ordType == OrderType.LIMIT || ordType == OrderType.STOP_LIMIT) {
            price = getPriceAsText();
        } else if (ordType == OrderType.MARKET_TO_LIMIT || ordType == OrderType.MARKET) {
            price = getWorkingIndicator() ? ("STM") : getPriceAsText();
        } else if (ordType == OrderType.STOP) {
            price = ("STM");
        }

        return price;
    }

    /**
     * Returns the subclass stop price text only for types whose OrderType requires a stop price
     * (STOP, STOP_LIMIT, STOP_LIMIT_MERVAL), otherwise an empty string.
     */
    public String getStopPriceString() {
        if (getOrderType().isStopPriceRequired()) 
            return getStopPriceAsText();
        return "";
    }

    /**
     * Looks up the product by code and returns its segment name; an ApplicationException from the
     * lookup yields null, which the constructor then stores as the segment.
     */
    protected String getSegment(String pcode) {
        try {
            return CoreServiceUtils.getProductById(pcode).getSegmentName();
        } catch (ApplicationException e) {
            return null;
        }
    }

    public String getSegment() {
        return segment;
    }

    /**
     * Returns the shared singleton for the stored side, so callers may compare the result with ==,
     * as getOperationType does.
     */
    public ActionType getActionType() {
        return actionType ? BuyAction.getInstance() : SellAction.getInstance();
    }

    public String getMarket() {
        return market;
    }

    /**
     * Filled and remaining sizes are read and written under the order's lock, so a value set by
     * one thread is seen by readers on another.
     */
    public synchronized Size getRemainingSize() {
        return remainingSize;
    }
    
    public String getClOrdIDReplaceRelated() {
        return clOrdIDReplaceRelated;
    }

    public void setClOrdIDReplaceRelated(String clOrdIDReplaceRelated) {
        this.clOrdIDReplaceRelated = clOrdIDReplaceRelated;
    }

    public synchronized Size getFilledSize() {
        return filledSize;
    }

    public String getProductCode() {
        return productCode;
    }

    public Size getSize() {
        return size;
    }

    /**
     * Adds this level's columns to the parent map; sizes go in as strings while the action type,
     * prices and cash volume go in as objects, and SYMBOL and PRODUCT_CODE both hold the product
     * code.
     */
    @Override
    public HashMap<OrderProperty, Object> getProperties() {
        HashMap<OrderProperty, Object> resp = super.getProperties();
        resp.put(OrderProperty.FILLED_SIZE, getFilledSize().toString());
        resp.put(OrderProperty.REMAINING_SIZE, getRemainingSize().toString());
        resp.put(OrderProperty.MARKET, getMarket());
        resp.put(OrderProperty.SEGMENT, getSegment());
        resp.put(OrderProperty.SYMBOL, getProductCode());
        resp.put(OrderProperty.PRODUCT_CODE, getProductCode());
        resp.put(OrderProperty.TOTAL_SIZE, getSize().toString());
        resp.put(OrderProperty.ACTION_TYPE, getActionType());
        resp.put(OrderProperty.WEIGHT_AVERAGE_FILL_PRICE, getWeightAverageFillsPrice());
        resp.put(OrderProperty.CASH_VOLUME, getCashVolume());
        return resp;
    }
    
    public Price getWeightAverageFillsPrice() {
        return avgPx;
    }

    public void setWeightAverageFillsPrice(Price price) {
        avgPx = price;
    }
    
    public Price getCashVolume() {
        return this.cashVolume;
    }
    
    public void setCashVolume(Price cashVolume) {
        this.cashVolume = cashVolume;
    }

    /**
     * Combines order type and side by identity comparison with the singletons; e.g. LIMIT with
     * SellAction gives LIMIT_OFFER and MARKET with BuyAction gives MARKET_TAKE. Types with no
     * branch, such as PREVIOUSLY_QUOTED or BLOCK_TRADE, fall through to MARKET_HIT.
     */
    public OrderOperation getOperationType() {
        if (orderType == OrderType.LIMIT && getActionType() == SellAction.getInstance()) {
            return OrderOperation.LIMIT_OFFER;
        } else if (orderType == OrderType.LIMIT && getActionType() == BuyAction.getInstance()) {
            return OrderOperation.LIMIT_BID;
        } else if (orderType == OrderType.MARKET_TO_LIMIT && getActionType() == BuyAction.getInstance()) {
            return OrderOperation.MARKET_TO_LIMIT_TAKE;
        } else if (orderType == OrderType.MARKET_TO_LIMIT && getActionType() == SellAction.getInstance()) {
            return OrderOperation.MARKET_TO_LIMIT_HIT;
        } else if (orderType == OrderType.MARKET && getActionType() == BuyAction.getInstance()) {
            return OrderOperation.MARKET_TAKE;
        } else if (orderType == OrderType.MARKET && getActionType() == SellAction.getInstance()) {
            return OrderOperation.MARKET_HIT;
        } else if (orderType == OrderType.STOP && getActionType() == BuyAction.getInstance()) {
            return OrderOperation.STOP_TAKE;
        } else if (orderType == OrderType.STOP && getActionType() == SellAction.getInstance()) {
            return OrderOperation.STOP_HIT;
        } else if (orderType == OrderType.STOP_LIMIT && getActionType() == BuyAction.getInstance()){
            return OrderOperation.STOP_LIMIT_BID;
        } else if (orderType == OrderType.STOP_LIMIT && getActionType() == SellAction.getInstance()){
            return OrderOperation.STOP_LIMIT_OFFER;
        } else if (orderType == OrderType.STOP_LIMIT_MERVAL && getActionType() == BuyAction.getInstance()) {
            return OrderOperation.STOP_LIMIT_MERVAL_BID;
        } else if (orderType == OrderType.STOP_LIMIT_MERVAL && getActionType() == SellAction.getInstance()) {
            return OrderOperation.STOP_LIMIT_MERVAL_OFFER;
        }
        
        return OrderOperation.MARKET_HIT;
    }
    
    public String getOrderTypeString() {
        return orderType.getLongName();
    }
    
    public void setProductCode(String code) {
        productCode = code;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    /**
     * @param filledSize the filledSize to set
     */
    public synchronized void setFilledSize(Size filledSize) {
        this.filledSize = filledSize;
    }
    
    public synchronized void setRemainingSize(Size remainingSize) {
        this.remainingSize = remainingSize;
    }
    
    /**
     * Builds an HTML tooltip with localized labels, one field per <br> line, ending in a single
     * "</html>"; subclasses find that closing tag, cut it off and append their own lines, so it
     * must stay the last text and appear only once. The date is the stamp read as epoch
     * milliseconds, and the size line shows remaining over total, e.g. "40 / 100".
     */
    public String getOrderDescription() {
        String orderType = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_orderType);
        String contract = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_contract);
        String account = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_account);
        String market = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_market);
        String size = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_size);
        String date = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_date);
        String status = Lang.instance().getLocalString(I18N.OrderStoreView_tooltip_status);
        StringBuilder resp = new StringBuilder("<html>");
        resp.append("Order ID: ").append(getClientOrderID());
        resp.append("<br>").append(orderType).append(": ").append(getOperationType()).append(" - ");
        resp.append(getOrderTif().getDescription());
        resp.append("<br>").append(contract).append(": ").append(getProductCode());
        resp.append(" - ").append(account).append(": ").append(getAccount().getName());
        resp.append("<br>").append(market).append(": ").append(getMarket());
        resp.append("<br>").append(size).append(": ").append(getRemainingSize().toString()).append(" / ").append(getSize().toString());
        resp.append("<br>").append(date).append(": ").append(new Date(getStamp()).toString());
        resp.append("<br>").append(status).append(": ").append(getStatus()).append("</html>");
        return resp.toString();
    }

    /**
     * Shows account, remaining and total size formatted for the product, the stamp as a timestamp,
     * the server order id and the last five characters of the client order id, so that id needs at
     * least five characters.
     */
    @Override
    public String toString() {
        return getAccountId() + " - " + 
               Utils.formatSizeFor(getRemainingSize(), getProductCode()) + "/" + 
               Utils.formatSizeFor(getSize(), getProductCode()) + " - " + 
               new Timestamp(getStamp()).toString() + " - #id: " + getServerOrderID() + "(" +
               getClientOrderID().substring(getClientOrderID().length() - 5)+")";
    }

    /**
     * Subclasses decide how the limit price is rendered; getPriceString uses this for the
     * limit-style types.
     */
    abstract public String getPriceAsText();

    /**
     * Default for orders without a stop price; stop subclasses override it.
     */
    public String getStopPriceAsText() {
        return "";
    }

    public boolean isIceberg() {
        return iceberg;
    }

    public void setIceberg(boolean iceberg) {
        this.iceberg = iceberg;
    }

    public Size getDisplayQuantity() {
        return displayQuantity;
    }

    public void setDisplayQuantity(Size displayQuantity) {
        this.displayQuantity = displayQuantity;
    }

    public boolean isCpx() {
        return cpx;
    }

    public void setCpx(boolean cpx) {
        this.cpx = cpx;
    }
}
