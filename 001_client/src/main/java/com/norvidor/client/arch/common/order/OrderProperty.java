/*
 * Enumerates the columns an order can show as table data, each with display flags that other code
 * reads: whether the column is active, whether it is locale sensitive, its value class and whether
 * zero renders as a dash. Constants built with no argument are active, while REMAINING_SIZE,
 * MARKET and PRODUCT_CODE start inactive, and every constant ends up not locale sensitive with
 * String as its class. Enum constants are single shared instances, so setActive and setZeroAsDash
 * change the flag for every user of that constant, and getActiveValues reflects those changes on
 * its next call.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.arch.common.ColumnId;

import java.util.ArrayList;
import java.util.List;

public enum OrderProperty implements ColumnId {
    WEIGHT_AVERAGE_FILL_PRICE,
    REMAINING_SIZE(false),
    FILLED_SIZE,
    STAMP, 
    MARKET(false),
    SEGMENT,
    SYMBOL, 
    PRICE,
    TOTAL_SIZE,
    ACCOUNT,
    ACTION_TYPE,
    ORDER_ID,
    SERVER_ORDER_ID,
    USERNAME,
    STATUS,
    ORDER_TYPE,            
    STWL_PRICE,
    TIF,
    EXPIRE_DATE,
    CASH_VOLUME,
    PRODUCT_CODE(false),
    ICEBERG,
    CANCEL_ON_DISCONNECT,
    CPX(true)

    ;
    private final boolean localeSensitive;
    private final Class<?> clazz;
    private boolean active;
    
    private boolean zeroAsDash = false;

    public boolean isZeroAsDash() {
        return zeroAsDash;
    }

    public void setZeroAsDash(boolean zeroAsDash) {
        this.zeroAsDash = zeroAsDash;
    }
    
    /**
     * Only STWL_PRICE starts with zero shown as a dash; the static block runs after all constants
     * exist, so it can call the setter on one of them.
     */
    static
    {
        STWL_PRICE.setZeroAsDash(true);
    }

    OrderProperty() {
        this(false, String.class,true);
    }

    OrderProperty(boolean active) {
        this(false, String.class,active);
    }
    
    OrderProperty(boolean localeSensitive, Class<?> clazz, boolean active) {
        this.localeSensitive = localeSensitive;
        this.clazz = clazz;
        this.active = active;
    }

    public boolean isLocaleSensitive() {
        return localeSensitive;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    
    /**
     * Builds a new array on each call holding the constants whose active flag is set, in
     * declaration order; e.g. with no setActive calls it leaves out REMAINING_SIZE, MARKET and
     * PRODUCT_CODE.
     */
    public static OrderProperty[] getActiveValues() {
        List<OrderProperty> activeValues = new ArrayList<OrderProperty>();
        for (OrderProperty value: values()) {
            if(value.active) {
                activeValues.add(value);
            }            
        }        
        return activeValues.toArray(new OrderProperty[activeValues.size()]);        
    }
}
