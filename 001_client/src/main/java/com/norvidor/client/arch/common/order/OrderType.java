/*
 * Describes each supported order type: its short and long names, whether a limit price and a stop
 * price are required, which time-in-force values it allows, its one-character FIX code and whether
 * a replace may change prices. A static block fills three lookup maps from values(), so a type can
 * be resolved from its FIX code, long name or short name, and each lookup returns null for an
 * unknown key. Only STOP_LIMIT_MERVAL uses the seven-argument constructor with
 * replaceChangesPrices false; every other type allows price changes on replace.
 */
package com.norvidor.client.arch.common.order;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum OrderType {
    MARKET("MKT" , false, false, EnumSet.of(TIF.DAY, TIF.IOC, TIF.FOK, TIF.GTD), "MARKET ORDER" , '1'),
    LIMIT("LMT" , true , false, EnumSet.of(TIF.DAY, TIF.GTC, TIF.GTD, TIF.IOC, TIF.FOK), "LIMIT ORDER" , '2'),
    MARKET_TO_LIMIT("MTL", false, false, EnumSet.of(TIF.DAY, TIF.GTC, TIF.GTD, TIF.IOC, TIF.FOK), "MARKET LIMIT ORDER" , 'K'),
    STOP("STM" , false, true , EnumSet.of(TIF.DAY, TIF.GTC, TIF.GTD), "STOP MARKET ORDER" , '3'),
    PREVIOUSLY_QUOTED("PVQ" , false, false, EnumSet.of(TIF.IOC), "PREVIOUSLY QUOTED ORDER" , 'D'),
    STOP_LIMIT("STL", true, true , EnumSet.of(TIF.DAY, TIF.GTC, TIF.GTD), "STOP LIMIT ORDER" , '4'),
    STOP_LIMIT_MERVAL("STX", false, true , EnumSet.of(TIF.DAY, TIF.FOK, TIF.GTD), "STOP LIMIT MERVAL ORDER", 'z' , false),
    BLOCK_TRADE("BT", true, false, EnumSet.of(TIF.DAY), "BLOCK TRADE ORDER" , '9') , ;

    
    private final String shortName;
    private final boolean priceRequired;
    private final boolean stopPriceRequired;
    private final boolean replaceChangesPrices;
    private final Set<TIF> validTIFs;
    private final char fixCode; 
    private final String longName;
    
    /**
     * Keyed by the FIX code turned into a one-character String, so callers must pass a String such
     * as "2" rather than a char.
     */
    private final static Map<String, OrderType> fromStringMap = new HashMap<String, OrderType>();
    private final static Map<String, OrderType> fromDisplayName = new HashMap<String, OrderType>();
    private final static Map<String, OrderType> fromShortName = new HashMap<String, OrderType>();
    
    static {
        for (OrderType value : OrderType.values()) {
            fromStringMap.put(Character.valueOf(value.getFixCode()).toString(), value);
            fromDisplayName.put(value.getLongName(), value);
            fromShortName.put(value.shortName, value);
        }
    }
    
    OrderType(String shortName, boolean priceRequired, boolean stopPriceRequired, Set<TIF> validTIFs, String longName, char fixCode) {
        this(shortName, priceRequired, stopPriceRequired, validTIFs, longName, fixCode, true);
    }
    
    OrderType(String shortName, boolean priceRequired, boolean stopPriceRequired, Set<TIF> validTIFs, String longName, char fixCode, boolean replaceChangesPrices) {
        this.shortName = shortName;
        this.priceRequired = priceRequired;
        this.stopPriceRequired = stopPriceRequired;
        this.validTIFs = validTIFs;
        this.longName = longName;
        this.fixCode = fixCode;
        this.replaceChangesPrices = replaceChangesPrices;
    }
    
    /**
     * Looks up by the single-character string, e.g. "K" gives MARKET_TO_LIMIT and "z" gives
     * STOP_LIMIT_MERVAL; case matters.
     */
    public static OrderType fromFixCode(String fixCode) {
        return fromStringMap.get(fixCode);
    }
    
    public static OrderType fromDisplayName(String displayName) {
        return fromDisplayName.get(displayName);
    }
    
    public static OrderType fromShortName(String shortName) {
        return fromShortName.get(shortName);
    }

    /**
     * Returns the short name, e.g. "LMT" for LIMIT, so concatenation and list displays show the
     * abbreviation rather than the constant name.
     */
    @Override
    public String toString() {
        return shortName;
    }
    public boolean isPriceRequired() {
        return priceRequired;
    }

    public boolean isStopPriceRequired() {
        return stopPriceRequired;
    }

    public boolean replaceAllowsPriceChange() { return replaceChangesPrices; }
    
    /**
     * Returns the set held by the constant itself, so any change made to it applies to every order
     * of this type.
     */
    public Set<TIF> allowedTIFs() {
        return validTIFs;
    }

    public char getFixCode() {
        return fixCode;
    }

    public String getLongName() {
        return longName;
    }
    
    public String displayName() {
        return getLongName();
    }
}
