/*
 * Tags an order with how it was created, automatic or manual, each mapped to a fixed integer code
 * (0 and 1) exposed boxed or as a primitive.
 */
package com.norvidor.client.arch.common.order;

public enum OrderSource {
    AUTOMATIC_BY_EXCEL(0), 
    MANUAL(1);
    
    private final Integer sourceType;
    
    OrderSource(Integer sourceType)
    {
        this.sourceType = sourceType;
    }
    
    public Integer getSourceType()
    {
        return this.sourceType;
    }
    
    public int toInt()
    {
        return this.getSourceType();
    }
}
