/*
 * Builds trade report request ids from an origin code, a local timestamp and a running counter,
 * and classifies ids by their leading code. A single shared instance owns the counter and the date
 * format, so ids built through it stay distinct for the life of the process. Each getIdFor method
 * and the matching isIdFor method are paired through the same TradeReportOrigin code.
 */
package com.norvidor.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class TradeReportRequestIdUtil {
    private static TradeReportRequestIdUtil instance = null;
    /**
     * Never reset, which keeps ids unique even when several are built within the same second.
     */
    private AtomicInteger id = new AtomicInteger(0);
    /**
     * Fourteen digits down to the second, in the JVM default time zone.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private TradeReportRequestIdUtil() {
    }
    
    public static synchronized TradeReportRequestIdUtil getInstance(){
        if ( instance == null ){
            instance = new TradeReportRequestIdUtil();
        }
        return instance;
    }

    public String getIdForAllocation() {
        return TradeReportOrigin.ALLOCATION + getGenericEndId();
    }

    public String getIdForGiveUp() {
        return TradeReportOrigin.GIVE_UP + getGenericEndId();
    }

    public String getIdForGraph() {
        return TradeReportOrigin.GRAPH + getGenericEndId();
    }
    
    public String getIdForQuery() {
        return TradeReportOrigin.QUERY + getGenericEndId();
    }
    

    public String getIdForQueryAll() {
        return TradeReportOrigin.QUERY_ALL + getGenericEndId();
    }

    public String getIdForProductDepth() {
        return TradeReportOrigin.PRODUCT_DEPTH + getGenericEndId();
    }

    public String getIdForTradesByUser() {
        return TradeReportOrigin.TRADES_BY_USER + getGenericEndId();
    }

    public String getIdForTradesByAccount() {
        return TradeReportOrigin.TRADES_BY_ACCOUNT + getGenericEndId();
    }

    public String getIdForOperations() {
        return TradeReportOrigin.OPERATIONS + getGenericEndId();
    }

    /**
     * Matches when the id starts with any origin code. The codes are distinct two-letter strings,
     * so at most one matches, and "QA" ids never count as "QU".
     */
    public boolean idForAnyReport(String tradeReportId) {
        for(TradeReportOrigin tradeReportOrigin : TradeReportOrigin.values()){
            if (tradeReportId.startsWith(tradeReportOrigin.toString()))
                return true;
        }
        return false;
    }
    
    public boolean isIdForAllocation(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.ALLOCATION.toString());
    }
    
    public boolean isIdForGiveUp(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.GIVE_UP.toString());
    }
    
    public boolean isIdForGraph(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.GRAPH.toString());
    }

    public boolean isIdForQuery(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.QUERY.toString());
    }

     
    public boolean isIdForQueryAll(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.QUERY_ALL.toString());
    }
    
    public boolean isIdForProductDepth(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.PRODUCT_DEPTH.toString());
    }
    
    public boolean isIdForTradesByUser(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.TRADES_BY_USER.toString());
    }
    
    public boolean isIdForTradesByAccount(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.TRADES_BY_ACCOUNT.toString());
    }
    
    public boolean isIdForOperations(String tradeReportId) {
        return tradeReportId.startsWith(TradeReportOrigin.OPERATIONS.toString());
    }
    
    /**
     * Synchronized because the shared SimpleDateFormat is not thread-safe. A counter value of 7
     * gives the 14 timestamp digits followed by "7", so ids grow longer as the counter gains
     * digits.
     */
    private synchronized String getGenericEndId() {
        String date = simpleDateFormat.format(new Date());
        return date + id.getAndIncrement();
    }
}
