/*
 * Converts between the client's order and market-data objects and QuickFIX/J field objects. Order
 * helpers turn a SimpleOrder's size, price, stop price, side and order type into field objects.
 * Market-data helpers read the symbol, maturity, strike and entry date and time from snapshot and
 * incremental-refresh messages, and build a product id string from them. A shared map, built
 * lazily, gives each deliver key from the ConnectionManager a numeric string. The two
 * time-combining helpers log failures and return 0 instead of throwing.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.StopPriceOrderInterface;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.services.connection.manager.ConnectionManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.UtcTimeStampField;
import quickfix.field.MDEntryDate;
import quickfix.field.MDEntryTime;
import quickfix.field.MaturityMonthYear;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.Price;
import quickfix.field.PutOrCall;
import quickfix.field.SecurityType;
import quickfix.field.SendingTime;
import quickfix.field.Side;
import quickfix.field.StopPx;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.fix50.MarketDataIncrementalRefresh;
import quickfix.fix50.MarketDataSnapshotFullRefresh;

public class FixUtils {  
  /**
   * Maps each deliver key to its position as a decimal string; it stays null until
   * getMarketsToNumbersMap first builds it.
   */
  private static Hashtable <String, String> marketsToNumbers;
  private static final Log log = LogFactory.getLog(FixUtils.class);
  
  private static void loadMarketsToNumbersMap() {
    marketsToNumbers = new Hashtable<String, String>();
    // Positions follow the iteration order of the ConnectionManager's deliver key set, so keys A
    // and B map to "0" and "1". The list is rebuilt from the key set on every pass of the loop.
    int q = getDeliversList().size();
    for (int i=0;i<q;i++) {
      String deliver = getDeliversList().get(i);
      marketsToNumbers.put(deliver, Integer.valueOf(i).toString());
    }
  }
  
  private static List<String> getDeliversList() {
    List <String> deliversList = null;
    Set<String> delibersByMarkets = SingletonRegistry.getSingleton(ConnectionManager.class).getDeliversByMarket().keySet();
    deliversList = new ArrayList <String> (delibersByMarkets);
    return deliversList;
  }
  
  /**
   * Gets date from TAG 52 field 
   * 
   * @param message
   * @return
   * @throws FieldNotFound
   */
  public static Date getLastTimeUpdating(Message message) throws FieldNotFound {
    SendingTime st = new SendingTime();
    message.getHeader().getField(st);
    return st.getValue();
  }
  
  /**
   * Synchronized so that only one thread builds the map. After that, every caller gets the same
   * Hashtable, and its contents stay as they were at first use.
   */
  public static synchronized Hashtable <String, String> getMarketsToNumbersMap() {
    if (marketsToNumbers==null)
      loadMarketsToNumbersMap();
    
    return marketsToNumbers;
  }
  
  /**
   * Builds the order quantity field from the order size
   * @param spo
   */
  public static OrderQty getSizeField(SimpleOrder spo) {
    BigDecimal size = new BigDecimal (spo.getSize().getQty().toString());
    return new OrderQty(size);
  }
  
  public static Price getPrice(SimplePriceOrder spo) {
    return new Price (spo.getPrice().getAmount());
  }
  
  public static boolean hasPrice (SimplePriceOrder spo) {
    return spo.getPrice()!=null;
  }
  
  public static StopPx getStopPrice(StopPriceOrderInterface spo) {
    return new StopPx (spo.getStopPrice().getAmount());
  }
  
  /**
   * Only the BuyAction singleton maps to BUY; every other action type becomes SELL.
   */
  public static Side getActionTypeFix (ActionType actionType) {
    if (actionType.equals (BuyAction.getInstance()))
      return new Side(Side.BUY);
    else
      return new Side(Side.SELL);
  }
  
  public static OrdType getOrdType (SimpleOrder spo) {
    return new OrdType (spo.getOrderType().getFixCode());
  }
  
  /**
   * Throws FieldNotFound when the snapshot has no Symbol, and returns the bare symbol with no
   * maturity added.
   */
  public static String getProductId (MarketDataSnapshotFullRefresh messageSnapshot) throws FieldNotFound {
    Symbol symbolField = new Symbol();
    messageSnapshot.get(symbolField);
    return symbolField.getValue();
  }
  
  /**
   * Adds the epoch milliseconds of the two fields. It returns 0 when either field is null or
   * reading a value throws, and the Calendar round trip returns the same sum.
   */
  public static long getTimeInMillis2(MDEntryTime qTime, MDEntryDate qDate) {
    long timeInMilis = 0;
    try {
      if (qTime!=null && qDate!=null) {
        long dateLong = qTime.getValue().getTime();
        long timeLong = qDate.getValue().getTime();
        
        long timeComplete = dateLong+timeLong;
        Calendar c = Calendar.getInstance();
        c.setTime(new Date (timeComplete));
        timeInMilis = c.getTimeInMillis();
      }        
    } catch (Exception e) {
      log.error(e, e);
    }
    
    return timeInMilis;
  }
  
  public static String getProductId(Symbol symbolField, SecurityType securityType,
          MaturityMonthYear monthYearField, PutOrCall putOrCallF, StrikePrice strikePriceF) {
      String resp = "";
      String monthYear = "";
      String symbol = symbolField==null?"":symbolField.getValue();
      try {
          // A missing maturity gives "", so the substring call throws and monthYear stays empty. A
          // four-character value throws at the month substring and is kept as it is. A
          // six-character value becomes Utils.getMonth of its last two digits followed by its
          // third and fourth characters.
          monthYear = monthYearField==null?"":monthYearField.getValue();
          String year = monthYear.substring(2, 4);
          String month = Utils.getMonth(Integer.parseInt(monthYear.substring(4, 6)));
          monthYear = month+year;
      } catch (Throwable e) {
      }
      
      // A PutOrCall value of 0 gives "P" and any other value gives "C". The suffix (a space, P or
      // C, then the strike) is added only when a PutOrCall field was passed.
      String putOrCall = putOrCallF==null? "" :(putOrCallF.getValue() == 0 ? "P" : "C");
      String strikePrice = strikePriceF==null ?"": String.valueOf(strikePriceF.getValue());

      resp = symbol+monthYear;
      if (!putOrCall.equals("")) {
          resp = resp+" "+putOrCall+strikePrice;
      }

      return resp;

  }
  
  
  /**
   * Reads each optional field separately, so a missing one becomes null instead of ending the
   * call. PutOrCall is always passed as null, so the result is the symbol plus maturity with no
   * strike suffix.
   */
  public static String getProductIdFor(MarketDataIncrementalRefresh.NoMDEntries msg) {
    Symbol symbolField = new Symbol();
    try{
        msg.get(symbolField);
    } catch (FieldNotFound e){
        symbolField = null;
    }
    SecurityType securityType ;
    try{
        securityType = new SecurityType();
        msg.get(securityType);
    } catch (Throwable t){
        securityType = null;
    }
    MaturityMonthYear monthYearField;
    try{
        monthYearField = new MaturityMonthYear();
        msg.get(monthYearField);
    }catch (Throwable t){
        monthYearField = null;
    }

    StrikePrice strikePrice ;
    try{
        strikePrice = new StrikePrice();
        msg.get(strikePrice);
    }catch (Throwable t){
        strikePrice = null;
    }
    return getProductId(symbolField, securityType, monthYearField, null, strikePrice);
}
  
  public static Symbol getSymbol(SimplePriceOrder spo) {
    Symbol resp = (new Symbol());
    try {
      resp.setValue (spo.getProductCode());
    } catch (Throwable t) {
      String pid = spo.getProductCode(); //ROXX 65 18h30mi
      if (pid.indexOf(" ")==-1) {
        resp.setValue(pid);
      } else {
        String aux = pid.substring(pid.indexOf(" "));
        resp.setValue(aux.substring(0, aux.length()-5)); 
      }
    }
    return resp;
  }
  
  public static long getTimeInMillis (MDEntryTime qTime, MDEntryDate qDate) {
    Calendar c = null;
    try {
      long time = qTime.getValue().getTime();
      
      // Only the clock part, read in UTC, comes from the time field, and only the year, month and
      // day, also read in UTC, come from the date field. The two are then joined into one UTC
      // instant.
      Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      t.setTimeInMillis(time);
      int seconds = t.get(Calendar.SECOND);
      int minutes = t.get(Calendar.MINUTE);
      int hours = t.get(Calendar.HOUR_OF_DAY);
      int millis = t.get(Calendar.MILLISECOND);
      
      t.setTime(qDate.getValue());
      int year = t.get(Calendar.YEAR);
      int month = t.get(Calendar.MONTH);
      int day = t.get(Calendar.DAY_OF_MONTH);
      
      c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      // Calendar.set keeps the current milliseconds from getInstance, so the millisecond field is
      // set separately to carry the time field's value.
      c.set (year, month, day, hours, minutes, seconds);
      c.set (Calendar.MILLISECOND, millis);
      return c.getTimeInMillis();
    } catch (Exception e) {
      log.error(e, e);
    }
    return 0;
  }
  
  public static UtcTimeStampField getTimeUtc (long stamp) {
    Date date = new Date(stamp);
    UtcTimeStampField timeUtc = new UtcTimeStampField(1, true);
    timeUtc.setValue (date);
    return timeUtc;
  }
}
