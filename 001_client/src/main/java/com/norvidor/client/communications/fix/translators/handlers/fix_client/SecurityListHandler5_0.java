/*
 * Turns FIX 5.0 SecurityList messages into client events. getClientEvents checks
 * SecurityRequestResult: a failed request becomes a rejection for the first listed symbol, and a
 * valid one is read group by group into Product objects through small per-field readers. Most
 * readers swallow a missing field and fall back to a default, so one absent optional field rarely
 * drops a product. Products pile up in the securityLists map under their SecurityReqID until a
 * fragment marked last arrives. That fragment releases them as one ProductsDataResponseEvent,
 * while each index-like product also yields a PortfolioUpdateEvent as soon as it is read. Because
 * the partial lists live in the instance, every fragment of a request must pass through the same
 * handler object.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.common.tradingsession.TradingSession;
import com.norvidor.client.arch.common.tradingsession.TradingSessionProcessing;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ProductDataRequestRejected;
import com.norvidor.client.events.internal.PortfolioUpdateEvent;
import com.norvidor.client.events.internal.ProductsDataResponseEvent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.CFICode;
import quickfix.field.ContractPositionNumber;
import quickfix.field.Currency;
import quickfix.field.EndDate;
import quickfix.field.ExecInstValue;
import quickfix.field.Factor;
import quickfix.field.HighLimitPrice;
import quickfix.field.InstrumentPricePrecision;
import quickfix.field.InstrumentSizePrecision;
import quickfix.field.LegSymbol;
import quickfix.field.LotType;
import quickfix.field.LowLimitPrice;
import quickfix.field.MarketID;
import quickfix.field.MarketSegmentID;
import quickfix.field.MaturityDate;
import quickfix.field.MaturityMonthYear;
import quickfix.field.MaxLotSize;
import quickfix.field.MaxTradeVol;
import quickfix.field.MinLotSize;
import quickfix.field.MinPriceIncrement;
import quickfix.field.MinTradeVol;
import quickfix.field.OrdType;
import quickfix.field.PriceType;
import quickfix.field.QuoteSizeHighLimit;
import quickfix.field.QuoteSizeLowLimit;
import quickfix.field.RoundLot;
import quickfix.field.SecurityRequestResult;
import quickfix.field.StrikeCurrency;
import quickfix.field.StrikePrice;
import quickfix.field.Symbol;
import quickfix.field.TickSize;
import quickfix.field.TimeInForce;
import quickfix.field.TradingSessionID;
import quickfix.field.UnderlyingSymbol;
import quickfix.fix50.SecurityList;

/**
 * Almost every private reader catches FieldNotFound itself and returns a default, so
 * readProductFromGroup only loses a product when a failure escapes those readers, such as the
 * group fetch or a number that cannot be parsed.
 */
public class SecurityListHandler5_0 extends FixTranslatorHandler {
    
  private static final Log log = LogFactory.getLog(SecurityListHandler5_0.class);  
  
  /**
   * Mutable SimpleDateFormat instances shared by every call; formatFixDate touches them only while
   * holding the lock on udnParser.
   */
  private SimpleDateFormat udnParser = new SimpleDateFormat("yyyyMMdd");  
  private SimpleDateFormat udnFormatter = new SimpleDateFormat("dd/MM/yyyy");
  
  //almacena el conjunto completo de productos que llegaron fragmentado, hasta que se terrmine de compelatralo
  private final Map<String, List<Product>> securityLists = new HashMap<String, List<Product>>();

  /**
   * Missing-field failures are logged only at debug level, so absent optional fields stay quiet at
   * normal log levels.
   */
  public static void debugFieldError(FieldNotFound e) {
    log.debug(e);      
  }
  
  /**
   * Any SecurityRequestResult other than VALID_REQUEST goes to getInvalidResponse. A message
   * without that field at all gives an empty list, because the FieldNotFound is only logged.
   */
  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    int resultValue = -1;
    // The cast runs before the try, so a message that is not a FIX 5.0 SecurityList throws
    // ClassCastException to the caller.
    SecurityList msg = (SecurityList) messageFix;
    try {
      SecurityRequestResult secResult = new SecurityRequestResult();
      msg.get(secResult);
      resultValue = secResult.getValue();
      
      if (resultValue != SecurityRequestResult.VALID_REQUEST) {
        resp = getInvalidResponse(msg, resultValue);  
      } else {
        resp = getValidResponse(msg);
      }
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    
    return resp;
  }

  /**
   * A missing NoLegs count is read as zero, so an ordinary instrument yields an empty component
   * list rather than an error.
   */
  private int getNoLegs(SecurityList.NoRelatedSym instGroup) {
    try {
      return instGroup.getNoLegs().getValue();
    } catch (FieldNotFound e) {
      return 0;
    }
  }
  
  /**
   * Legs are numbered from 1, so a count of 3 reads legs 1, 2 and 3, each giving a symbol and a
   * size parsed from tag 623. If leg 2 lacks its symbol, the loop stops and a one-element list is
   * returned. A size that is not numeric throws NumberFormatException past this catch.
   */
  private List<Product.IndexComponent> readIndexComponents(SecurityList.NoRelatedSym instGroup) {
    int noLegs = getNoLegs(instGroup);
    List<Product.IndexComponent> comps = new ArrayList<Product.IndexComponent>(noLegs); 
    SecurityList.NoRelatedSym.NoLegs legGroup = new SecurityList.NoRelatedSym.NoLegs();
    try {
      LegSymbol legSymbol = new LegSymbol();
      for (int i = 1; i <= noLegs; i++) {
        instGroup.getGroup(i, legGroup);
        Product.IndexComponent indexComp = new Product.IndexComponent();
        indexComp.setSymbol(legGroup.get(legSymbol).getValue());
        indexComp.setSize(new Size(new BigDecimal(legGroup.getString(623))));
        comps.add(indexComp);
      }
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return comps;
  }

  /**
   * Each tick rule adds one interval from its start price to its end price with its increment; an
   * absent end is passed to addInterval as null. With no NoTickRules field, or a rule missing its
   * start or increment, the loop stops and the Ticks built so far are returned, possibly with no
   * intervals.
   */
  private Ticks readPriceTicks(SecurityList.NoRelatedSym group, int decimalPlaces) {
    Ticks ticks = new Ticks(decimalPlaces);
    try {
      int noRules = group.getNoTickRules().getValue();
      SecurityList.NoRelatedSym.NoTickRules tickRule = new SecurityList.NoRelatedSym.NoTickRules();
      for (int i = 1; i <= noRules; i++) {
        group.getGroup(i, tickRule);
        BigDecimal min = tickRule.getStartTickPriceRange().getValue();
        
        BigDecimal max = tickRule.isSetEndTickPriceRange() ? tickRule.getEndTickPriceRange().getValue() : null;
        
        BigDecimal step = tickRule.getTickIncrement().getValue();
        ticks.addInterval(min, max, step);
      }
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return ticks;
  }
  
  /**
   * Lee un prod del security list.
   *
   * @param msg
   * @param segment
   * @param i - la posicion del producto
   *
   * @return un product, o null.
   */
  private Product readProductFromGroup(SecurityList msg, Segment segment, int i) {
    
    // Stays null unless every step below completes. A failed group fetch or any other exception
    // makes getValidResponse skip this product.
    Product result = null;
    try {
      
      SecurityList.NoRelatedSym iGroup = new SecurityList.NoRelatedSym();
      // Repeating groups are 1-based, matching the loop bounds in getValidResponse.
      msg.getGroup(i, iGroup);
      Product prod = new Product(segment);
      prod.setId(getSymbol(iGroup));
      prod.setCurrency(getCurrency(iGroup));
      prod.setValidTifs(getValidTIF(iGroup));
      prod.setType(getProductType(iGroup));
      prod.setPriceType(getPriceType(iGroup));

      // The low and high limit prices are applied only when present; otherwise these product
      // properties are left as they were.
      BigDecimal minPrice = getMinPrice(iGroup);
      if (minPrice != null) {
        prod.setMinSpread(minPrice);
      }
      BigDecimal maxPrice = getMaxPrice(iGroup);
      if (maxPrice != null) {
        prod.setMaxSpread(maxPrice);
      }
      
      // EndDate arrives as yyyyMMdd and is stored as dd/MM/yyyy by formatFixDate; an unparsable
      // value is stored unchanged.
      String endDate = getEndDate(iGroup);
      if (endDate != null) {
        prod.setMaturityDate(endDate);
      }

      prod.setMinSize(getMinSize(iGroup));
      prod.setMinLotSize(getMinLotSize(iGroup));
      prod.setMaxLotSize(getMaxLotSize(iGroup));
      prod.setMaxSize(getMaxSize(iGroup));      
      prod.setValidOrders(getOrderTypes(iGroup));

      Price strikePrice = getStrikePrice(iGroup);
      if (strikePrice != null) {
        prod.setStrikePrice(strikePrice);
      }
      prod.setStrikeCurrency(getStrikeCurrency(iGroup));
      // The price precision is set just before readPriceTicks, which takes its decimal places from
      // the product.
      prod.setCantDecimalesPrice(getCantDecimalesPrice(iGroup));

      String symbol = prod.getId();
      Ticks priceTicks = readPriceTicks(iGroup, prod.getPriceDecimalPlaces());
      log.info("Instrument " + symbol + " has ticks " + priceTicks);
      prod.setPriceTicks(priceTicks);
     
      prod.setCantDecimalesSize(getCantDecimalesSize(iGroup));
      
      // Size ticks have a single step: TickSize scaled to the size precision set on the line
      // above. With no TickSize, the step is zero at that scale.
      prod.setSizeTicks(Ticks.createSingleTick(prod.getSizeDecimalPlaces(), getTickSize(iGroup)));

      prod.setPriceConversionFactor(getPriceConversionFactor(iGroup));
      prod.setMultiplier(getMultiplier(iGroup));
      prod.setPointValueMultiplier(getContractMultiplier(iGroup));

      setMonthAndYear(iGroup, prod);


      prod.setStatus(getStatus(iGroup));
      // Set to true for every product, whatever the message says.
      prod.setIsAvailableTheBookOption(true);
      prod.setOrder(getOrder(iGroup));
      prod.setAllOrNone(getAllOrNone(iGroup));
      prod.setLastTradingDay(getDueDate(iGroup));
      
      prod.setMinQuoteSize(getMinQuoteSize(iGroup));
      prod.setMaxQuoteSize(getMaxQuoteSize(iGroup));
      prod.setRFQAllowed(getRFQAllowed(iGroup));
      prod.setBlockTradeAllowed(getBTAllowed(iGroup));
      
      // getUnderlying returns an empty string when the field is absent, and this check treats that
      // like null, so no Underlying is attached.
      String underlying = getUnderlying(iGroup);
      if (underlying != null && !underlying.isEmpty()) {
        Underlying underlyingObj = new com.norvidor.client.arch.common.Underlying(underlying, segment.getId());
        prod.setUnderlying(underlyingObj);
      }

      // The id is null when the group has no trading session rules. That null is passed to the
      // lookup unchanged.
      String tradingSessionId = getTradingSessionId(iGroup);
      TradingSession ts = TradingSessionProcessing.instance().getTradingSession(tradingSessionId);

      prod.setTradingSession(ts);
      
      // The composition is set only for a non-empty list. getValidResponse emits a
      // PortfolioUpdateEvent whenever getIndexComposition is non-null.
      List<Product.IndexComponent> indexComponents = readIndexComponents(iGroup);
      String indexMsg = "";
      if (!indexComponents.isEmpty()) {
        prod.setIndexComposition(indexComponents);
        indexMsg = " (INDEX OF " + indexComponents.size() + ")";
      }

      log.info("Extracted product '" + prod.getId() + "'" + indexMsg + " on ts '" + (prod.getTradingSession() != null ? prod.getTradingSession().getId() : "<null>") + "'");
      result = prod;      
      
    } catch (FieldNotFound e) {
      debugFieldError(e);
    } catch (Exception e) {
      log.error("", e);
    }
    
    return result;
  }
  
  /**
   * El mensaje security list tiene el campo LastFragment. Algunos segmentos vienen fragmentados. 
   */
  private boolean getLastFragmentFlag(SecurityList msg) {
    // An absent LastFragment counts as true, so an unfragmented message completes its request in
    // one call.
    boolean lastFragment = true;
    if (msg.isSetLastFragment()) {
      try {
        lastFragment = msg.getLastFragment().getValue();
      } catch (FieldNotFound ignored) {
      }
    }
    return lastFragment;
  }
  
  /**
   * A missing count gives zero products. getValidResponse still stores the empty fragment and, on
   * a last fragment, emits a response.
   */
  private int getNoRelatedSym(SecurityList msg) {
    try {
      return msg.getNoRelatedSym().getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
      return 0;
    }
  }
    
  /**
   * Message-level fields are read once, and one Segment is shared by all products of this
   * fragment. For a request answered in fragments of 100, 100 and 40 symbols, the third call emits
   * one ProductsDataResponseEvent with up to 240 products. A missing SecurityReqID aborts before
   * anything is stored, leaving the events collected so far.
   */
  private List<GenericEvent> getValidResponse(SecurityList msg) {
    List<Product> prods = new ArrayList<Product>();
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    try {           
      boolean lastFragment = getLastFragmentFlag(msg);      
      String requestId = msg.getSecurityReqID().getValue();
      String exchangeCode = getMarketName(msg);
      String segmentId = getMarketSegment(msg);
      Segment segment = Segment.newSegment(segmentId, exchangeCode);
      int qty = getNoRelatedSym(msg);      
      for (int i = 1; i <= qty; i++) {        
        Product prod = readProductFromGroup(msg, segment, i);
        if (prod != null) {
          prods.add(prod);
          if (prod.getIndexComposition() != null) {
            PortfolioUpdateEvent pfEvent = new PortfolioUpdateEvent(prod.getId(), prod.getIndexComposition());
            resp.add(pfEvent);
          }
        }
      }
      // This runs even when prods is empty, so the flush below always finds an entry and never
      // returns null.
      addFragmentToList(requestId, prods);
      log.info("SL processing - processed fragment of " + segment.getId() + " (" + qty + " symbols)");
      
      if (lastFragment) {
        // The event carries the last fragment's Segment. Products from earlier fragments keep the
        // Segment they were built with.
        resp.add(new ProductsDataResponseEvent(flushSecurityList(requestId), segment));
        log.info("SL processing - fully processed " + segment.getId());
      }
      
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    
    return resp;
  }
  
  /**
   * Appending keeps fragments in arrival order, so products come out in the order the messages
   * delivered them.
   */
  private void addFragmentToList(String requestId, List<Product> fragment) {
    List<Product> list = securityLists.get(requestId);
    if (list == null) {
      list = new LinkedList<Product>();
      securityLists.put(requestId, list);
    }
    list.addAll(fragment);
  }
  
  /**
   * Removing the entry hands the whole list to the event and frees the slot. A later message with
   * the same request id starts a new list.
   */
  private List<Product> flushSecurityList(String requestId) {
    return securityLists.remove(requestId);
  }
  
  /**
   * Returns true as soon as any lot type rule carries BLOCK_LOT. No rules, no LotType on any rule,
   * or a missing field all give false.
   */
  private boolean getBTAllowed(SecurityList.NoRelatedSym iGroup) {
    try {
      if (iGroup.isSetNoLotTypeRules()) {
        SecurityList.NoRelatedSym.NoLotTypeRules noRules = new SecurityList.NoRelatedSym.NoLotTypeRules();
        int q = iGroup.getNoLotTypeRules().getValue();
        for (int i = 1 ; i <= q; i++) {
          iGroup.getGroup(i, noRules);
          if (noRules.isSetLotType()) {
            LotType lotType = noRules.getLotType();
            if (lotType.valueEquals(LotType.BLOCK_LOT)) {
              return true;
            } 
          }
        }
      }
      return false;
    } catch (FieldNotFound e) {
      debugFieldError(e);
      return false;
    }

  }
  
  /**
   * Only the first NoUnderlyings entry is read. If it is absent, the result is an empty string,
   * not null.
   */
  private String getUnderlying(SecurityList.NoRelatedSym iGroup) {
    String underlying = null;
    try {
     SecurityList.NoRelatedSym.NoUnderlyings UGroup = new SecurityList.NoRelatedSym.NoUnderlyings();
     iGroup.getGroup(1, UGroup);
     UnderlyingSymbol underlyingFld = new UnderlyingSymbol();
     underlying = UGroup.get(underlyingFld).getValue();
    } catch (FieldNotFound e1) {
      underlying = "";
    }
    
    return underlying;
  }
  
  /**
   * A missing or empty MarketSegmentID becomes "-", so Segment.newSegment always gets a non-empty
   * id.
   */
  private String getMarketSegment(SecurityList msg){
    String segmentStr = null;
    try {
      MarketSegmentID segment = new MarketSegmentID();
      segmentStr = msg.get(segment).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    if(segmentStr==null || segmentStr.length()==0)
      segmentStr = "-";
    return segmentStr;
  }
  
  /**
   * When ContractPositionNumber is absent, the position defaults to 0, returned boxed.
   */
  private Integer getOrder(SecurityList.NoRelatedSym iGroup) {
    ContractPositionNumber contPosNo = new ContractPositionNumber();
    int position = 0;
    try {
      position = iGroup.get(contPosNo).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return position;
  }
  
  /**
   * An absent StrikeCurrency defaults to "$", the same fallback getCurrency uses.
   */
  private String getStrikeCurrency(SecurityList.NoRelatedSym iGroup) {
    String strikeCurrency = null;
    try {
      StrikeCurrency sCurrencyFld = new StrikeCurrency();
      strikeCurrency = iGroup.get(sCurrencyFld).getValue();
    } catch (FieldNotFound e) {
     strikeCurrency = "$";
    }
    return strikeCurrency;
  }
  
  /**
   * Size precision defaults to 0 decimal places when the field is absent; getTickSize scales with
   * this value too.
   */
  private int getCantDecimalesSize(SecurityList.NoRelatedSym iGroup) {
    InstrumentSizePrecision cantDecSizeFld = new InstrumentSizePrecision();
    int cantDecStr = 0;
    try {
      cantDecStr = iGroup.get(cantDecSizeFld).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return cantDecStr;
  }
  
  /**
   * Price precision defaults to 0 when absent; the caller and getTickPrice both rely on this value
   * for scaling.
   */
  private int getCantDecimalesPrice(SecurityList.NoRelatedSym iGroup) {
    InstrumentPricePrecision cantDecPriceFld = new InstrumentPricePrecision();
    int cantDecStr = 0;
    try {
      cantDecStr = iGroup.get(cantDecPriceFld).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return cantDecStr;
  }
  
  /**
   * The value is read as yyyyMM: the first four characters give the year and the next two the
   * month. Month is parsed first, so a value shorter than six characters sets neither; the error
   * is logged. Non-numeric digits throw NumberFormatException, which propagates to
   * readProductFromGroup.
   */
  private void setMonthAndYear(SecurityList.NoRelatedSym iGroup, Product prod) {
    String matMontYear = null;
    try {
      MaturityMonthYear maturityMonthY = new MaturityMonthYear();
      matMontYear = iGroup.get(maturityMonthY).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }

    if (matMontYear != null && !matMontYear.isEmpty()) {
      try {
        String month = matMontYear.substring(4, 6);
        prod.setMonth(Integer.parseInt(month));
        String Year = matMontYear.substring(0, 4);
        prod.setYear(Integer.parseInt(Year));
      } catch (IndexOutOfBoundsException e) {
        log.error("MaturityMonthYear bad formed for prod:");
        log.error(prod.getId());
      }

    }
  }
  
  /**
   * MaturityDate becomes the product's last trading day in dd/MM/yyyy form; it is null when the
   * field is absent.
   */
  private String getDueDate(SecurityList.NoRelatedSym iGroup) {
    String matDate = null;
    try {
      MaturityDate maturityDate = new MaturityDate();
      String rawMatDate = iGroup.get(maturityDate).getValue();      
      matDate = formatFixDate(rawMatDate);      
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return matDate;
  }
  
  /**
   * Only the first trading session rule's order type rules are read. A char with no mapping is
   * logged and leaves a null slot. A FieldNotFound at any point, including midway through the
   * loop, discards everything and returns an empty array.
   */
  private OrderType[] getOrderTypes(SecurityList.NoRelatedSym iGroup) {
    try {
      SecurityList.NoRelatedSym.NoTradingSessionRules srGroup = new SecurityList.NoRelatedSym.NoTradingSessionRules();
      iGroup.getGroup(1, srGroup);      
      SecurityList.NoRelatedSym.NoTradingSessionRules.NoOrdTypeRules eIGroup = new SecurityList.NoRelatedSym.NoTradingSessionRules.NoOrdTypeRules();
      int q = srGroup.getNoOrdTypeRules().getValue();
      OrderType[] result = new OrderType[q];
      for (int i = 1 ; i <= q; i++) {
        srGroup.getGroup(i, eIGroup);
        OrdType otField = new OrdType();
        char value = eIGroup.get(otField).getValue();
        switch (value) {
          case OrdType.LIMIT: 
            result[i-1] = OrderType.LIMIT;
            break;
          case OrdType.MARKET:
            result[i-1] = OrderType.MARKET;
            break;
          case OrdType.PREVIOUSLY_QUOTED:
            result[i-1] = OrderType.PREVIOUSLY_QUOTED;
            break;
          case 'K':
            result[i-1] = OrderType.MARKET_TO_LIMIT;
           break;
          case '3':
            result[i-1] = OrderType.STOP;
            break;
          case OrdType.STOP_LIMIT:
            result[i-1] = OrderType.STOP_LIMIT;
            break;
          case 'z':
            result[i-1] = OrderType.STOP_LIMIT_MERVAL;
            break;  
          default:
            log.warn("Unknown order type: " + value);
        }
      }
      // Nulls must be removed before sorting, because Arrays.sort on objects throws
      // NullPointerException comparing a null. Enums sort by declaration order, so the result does
      // not depend on the message order.
      List<OrderType> known = new ArrayList<OrderType>(Arrays.asList(result));
      known.removeAll(Collections.singleton(null));
      result = known.toArray(new OrderType[known.size()]);
      Arrays.sort(result);
      
      
      return result;
    } catch (FieldNotFound ex) {
      return new OrderType[0];      
    }    
  }
  
  /**
   * Returns true when any order type in the first session rule is PREVIOUSLY_QUOTED, the same rule
   * set getOrderTypes reads. A missing group or field gives false.
   */
  private boolean getRFQAllowed(SecurityList.NoRelatedSym iGroup) {
    try {
      SecurityList.NoRelatedSym.NoTradingSessionRules srGroup = new SecurityList.NoRelatedSym.NoTradingSessionRules();
      iGroup.getGroup(1, srGroup);      
      SecurityList.NoRelatedSym.NoTradingSessionRules.NoOrdTypeRules eIGroup = new SecurityList.NoRelatedSym.NoTradingSessionRules.NoOrdTypeRules();
      int q = srGroup.getNoOrdTypeRules().getValue();
      
      for (int i = 1 ; i <= q; i++) {
        srGroup.getGroup(i, eIGroup);
        OrdType otField = new OrdType();
        char value = eIGroup.get(otField).getValue();
        if (value == OrdType.PREVIOUSLY_QUOTED) {
          return true;
        }
      }
      
      return false;
    } catch (FieldNotFound ex) {
      return false;
    }    
  }
  
  /**
   * The double is formatted with at most five decimals, rounding HALF_EVEN, and '.' is forced as
   * the separator so BigDecimal can parse it in any default locale. For example, 12.3456789
   * becomes 12.34568 and 0.1 becomes exactly 0.1. An absent field gives 0.
   */
  private BigDecimal getContractMultiplier(SecurityList.NoRelatedSym iGroup) {
    BigDecimal contractMult = new BigDecimal("0");
    try {
      double contractMultDbl = iGroup.getContractMultiplier().getValue();
      DecimalFormat df1 = new DecimalFormat("#####.#####");
      df1.setRoundingMode( RoundingMode.HALF_EVEN);
      DecimalFormatSymbols dfs = df1.getDecimalFormatSymbols();
      dfs.setDecimalSeparator('.');
      df1.setDecimalFormatSymbols(dfs);
      String contractMultStr = df1.format(contractMultDbl);
      contractMult = new BigDecimal(contractMultStr);
    } catch (FieldNotFound ex) {
    }
    return contractMult;
  }
  
  /**
   * Returns null when LowLimitPrice is absent, which tells readProductFromGroup to skip the
   * setter.
   */
  private BigDecimal getMinPrice(SecurityList.NoRelatedSym iGroup) {
    BigDecimal minSpread = null;
    try {
      LowLimitPrice sValue = new LowLimitPrice();
      minSpread = iGroup.get(sValue).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return minSpread;
  }

  /**
   * Returns null when HighLimitPrice is absent, so the caller leaves the maximum untouched.
   */
  private BigDecimal getMaxPrice(SecurityList.NoRelatedSym iGroup) {
    BigDecimal maxSpread = null;
    try {
      HighLimitPrice sValue = new HighLimitPrice();
      maxSpread = iGroup.get(sValue).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return maxSpread;
  }
  
  /**
   * Returns null when EndDate is absent. Otherwise the value is converted from yyyyMMdd to
   * dd/MM/yyyy.
   */
  private String getEndDate(SecurityList.NoRelatedSym iGroup) {
    String result = null;
    try {
      EndDate sValue = new EndDate();
      result = iGroup.get(sValue).getValue();
      result = formatFixDate(result);
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return result;
  }

  /**
   * Returns null when Symbol is absent, so the product id becomes null; later log lines print it
   * as "null".
   */
  private String getSymbol(SecurityList.NoRelatedSym iGroup) {
    String symbolStr = null;
    try {
      Symbol symbol = new Symbol();
      symbolStr = iGroup.get(symbol).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return symbolStr;
  }
  
  /**
   * Tag 965 equal to 1 maps to LISTED. Any other value, or the tag being absent, maps to
   * UNAVAILABLE.
   */
  private Status getStatus(SecurityList.NoRelatedSym iGroup) {
    Status status = null;
    try {

      int statusInt = iGroup.getInt(965);
      if (statusInt == 1){
        status = Status.LISTED;
      }
      else
        status = Status.UNAVAILABLE;
    } catch (FieldNotFound e) {
      debugFieldError(e);
     status = Status.UNAVAILABLE;
    }
    return status;
  }
  
  /**
   * Only the first related symbol is named in the rejection, with its text from getMessageFor. A
   * rejection without any NoRelatedSym group yields no event.
   */
  private List<GenericEvent> getInvalidResponse (SecurityList msg, int resultValue) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    try {      
      
      SecurityList.NoRelatedSym iGroup = new SecurityList.NoRelatedSym();
      msg.getGroup(1, iGroup);
      Symbol symbol = new Symbol();
      String symbolStr = iGroup.get(symbol).getValue();

      ProductDataRequestRejected pdRejected = new ProductDataRequestRejected(symbolStr,getMessageFor(resultValue));
      resp.add(pdRejected);

    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    
    return resp;
  }

  /**
   * A missing or empty MarketID becomes "-", the same fallback as the segment id.
   */
  private String getMarketName(SecurityList msg) {
    String exchangeStr = null;
    try {
      MarketID exchange = new MarketID();
      exchangeStr = msg.get(exchange).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    if(exchangeStr==null || exchangeStr.length()==0)
      exchangeStr = "-";
    return exchangeStr;
  }

  /**
   * Unknown TIF chars are logged and skipped. If the rules group or a TimeInForce field is
   * missing, the method returns null rather than an empty set.
   */
  private Set<TIF> getValidTIF(SecurityList.NoRelatedSym iGroup) {
    Set<TIF> tifEnumSet = null;
    try {
      SecurityList.NoRelatedSym.NoTradingSessionRules srGroup = new SecurityList.NoRelatedSym.NoTradingSessionRules();
      iGroup.getGroup(1, srGroup);
      SecurityList.NoRelatedSym.NoTradingSessionRules.NoTimeInForceRules eIGroup = new SecurityList.NoRelatedSym.NoTradingSessionRules.NoTimeInForceRules();
      int q = srGroup.getNoTimeInForceRules().getValue();
      Set<TIF> tifSet = new HashSet<TIF>();
      for (int i = 1; i <= q; i++) {        
        srGroup.getGroup(i, eIGroup);
        TimeInForce tifField = new TimeInForce();
        char fixValue = eIGroup.get(tifField).getValue();
        TIF tif = TIF.fromChar(fixValue);
        if (tif == null)
          log.error("Unrecognized TIF value : " + fixValue);
        else
          tifSet.add(tif);
      }
      // EnumSet.copyOf throws IllegalArgumentException on an empty collection that is not an
      // EnumSet, so the empty case uses noneOf.
      tifEnumSet = tifSet.isEmpty() ? EnumSet.noneOf(TIF.class) : EnumSet.copyOf(tifSet);
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    return tifEnumSet;
  }

  /**
   * Returns null without logging when StrikePrice is absent; the caller then leaves the strike
   * unset.
   */
  private Price getStrikePrice(SecurityList.NoRelatedSym iGroup) {
  	Price strikeP = null;
    try {
      StrikePrice strike = new StrikePrice();
      BigDecimal strikePrice = iGroup.get(strike).getValue();
      strikeP = new Price(strikePrice);
    } catch (FieldNotFound e) {}
    return strikeP;
  }

  /**
   * The CFICode string is turned into a ContractType by ContractTypeHelper; the result is null
   * when the code is absent.
   */
  private ContractType getProductType(SecurityList.NoRelatedSym iGroup) {
    ContractType type = null;
    try {
    CFICode secType = new CFICode();    
		String secTypeValue = iGroup.get(secType).getValue();
		type = ContractTypeHelper.fromCFICode(secTypeValue);
    } catch (FieldNotFound e) {
	    debugFieldError(e);
    }
    return type;
  }
  
  /**
   * Returns -1 when PriceType is absent. The isSet check means the catch is reached only in
   * unusual cases.
   */
  private int getPriceType(SecurityList.NoRelatedSym iGroup) {
    int type = -1;
		try {
			PriceType priceType = new PriceType();
			if (iGroup.isSet(priceType)) {
				type = iGroup.get(priceType).getValue();
			} 
		} catch (FieldNotFound e) {
		}
    return type;
  }  
  
  
  /**
   * Double.toString writes 0.0001 as "1.0E-4"; the NumberFormat, with up to 20 fraction digits,
   * rewrites it as "0.0001". The value is then scaled HALF_EVEN to the price precision. For
   * example, 0.0001 at precision 2 becomes 0.00, and 0.25 at precision 4 becomes 0.2500.
   */
  private BigDecimal getTickPrice(SecurityList.NoRelatedSym iGroup) {
    MinPriceIncrement tickPriceFld = new MinPriceIncrement();
    
    String tickStr = null;
    try {
      double tick = iGroup.get(tickPriceFld).getValue();
      tickStr = (Double.valueOf(tick)).toString();
      if (tickStr.indexOf("E") != -1) {
        Double tickDb = tick;
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(20);
        tickStr = nf.format(tickDb);
      }
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    int pricePrecision = getCantDecimalesPrice(iGroup);
    BigDecimal priceTick = new BigDecimal(tickStr);
    priceTick = priceTick.setScale(pricePrecision, BigDecimal.ROUND_HALF_EVEN);
    
    return priceTick;
  }

  /**
   * Starts at "$", so an absent Currency keeps that default.
   */
  private String getCurrency(SecurityList.NoRelatedSym iGroup) {
    
    String result = "$";
    try {
      Currency currency = new Currency();
      result = iGroup.get(currency).getValue();     
      
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    
    return result;
  }

  /**
   * MinTradeVol defaults to zero when absent.
   */
  private Size getMinSize(SecurityList.NoRelatedSym iGroup) {
    BigDecimal minTradeSize = BigDecimal.ZERO;
    
    try {
      MinTradeVol field = new MinTradeVol();
      minTradeSize = iGroup.get(field).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    
    return new Size(minTradeSize);
  }

  /**
   * QuoteSizeLowLimit defaults to zero when absent.
   */
  private Size getMinQuoteSize(SecurityList.NoRelatedSym iGroup) {
    BigDecimal minQuoteSize = BigDecimal.ZERO;
    
    try {
      QuoteSizeLowLimit field = new QuoteSizeLowLimit();
      minQuoteSize = iGroup.get(field).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    
    return new Size(minQuoteSize);
  }

  /**
   * Reads only the first lot type rule, while getBTAllowed scans them all. A missing rule or
   * MinLotSize gives zero.
   */
  private Size getMinLotSize(SecurityList.NoRelatedSym iGroup) {
    BigDecimal minLotSize = BigDecimal.ZERO;

    try {
      SecurityList.NoRelatedSym.NoLotTypeRules lotTypeRulesGroup = new SecurityList.NoRelatedSym.NoLotTypeRules();
      iGroup.getGroup(1, lotTypeRulesGroup);
      MinLotSize minLotSizeField = new MinLotSize();
      lotTypeRulesGroup.get(minLotSizeField);
      minLotSize = minLotSizeField.getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }

    return new Size(minLotSize);
  }

  /**
   * Reads the first lot type rule like getMinLotSize, with zero as the fallback.
   */
  private Size getMaxLotSize(SecurityList.NoRelatedSym iGroup) {
    BigDecimal maxLotSize = BigDecimal.ZERO;

    try {
      SecurityList.NoRelatedSym.NoLotTypeRules lotTypeRulesGroup = new SecurityList.NoRelatedSym.NoLotTypeRules();
      iGroup.getGroup(1, lotTypeRulesGroup);
      MaxLotSize maxLotSizeField = new MaxLotSize();
      lotTypeRulesGroup.get(maxLotSizeField);
      maxLotSize = maxLotSizeField.getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }

    return new Size(maxLotSize);
  }

  
  /**
   * Returns true only when the first exec-inst rule of the first session rule has ExecInstValue
   * 'G'. Any other value, or a missing group, gives false.
   */
  private boolean getAllOrNone(SecurityList.NoRelatedSym iGroup) {
    try {
      SecurityList.NoRelatedSym.NoTradingSessionRules srGroup = new SecurityList.NoRelatedSym.NoTradingSessionRules();
      iGroup.getGroup(1, srGroup);      
      SecurityList.NoRelatedSym.NoTradingSessionRules.NoExecInstRules eIGroup = new SecurityList.NoRelatedSym.NoTradingSessionRules.NoExecInstRules();
      srGroup.getGroup(1, eIGroup);
      ExecInstValue excInstField = new ExecInstValue();
      char value = eIGroup.get(excInstField).getValue();
      if(!("G").equals(String.valueOf(value))) {
        return false;
      } else {
        return true;
      }     
    } catch (FieldNotFound e) {
      debugFieldError(e);
      return false;
    }    
  }
  
  /**
   * Defaults to 9999999 when MaxTradeVol is absent, unlike the zero default for minimum sizes.
   */
  private Size getMaxSize(SecurityList.NoRelatedSym iGroup) {
    BigDecimal maxTradeSize = new BigDecimal("9999999");

    try {
      MaxTradeVol field = new MaxTradeVol();
      maxTradeSize = iGroup.get(field).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    
    return new Size(maxTradeSize);
  }
  
  /**
   * Defaults to 9999999 when QuoteSizeHighLimit is absent, matching getMaxSize.
   */
  private Size getMaxQuoteSize(SecurityList.NoRelatedSym iGroup) {
    BigDecimal maxQuoteSize = new BigDecimal("9999999");

    try {
      QuoteSizeHighLimit field = new QuoteSizeHighLimit();
      maxQuoteSize = iGroup.get(field).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    }
    
    return new Size(maxQuoteSize);
  }
  
  

  /**
   * An absent Factor leaves 0.0, which gives BigDecimal zero.
   */
  private BigDecimal getPriceConversionFactor(SecurityList.NoRelatedSym iGroup) {
    Factor factorField = new Factor();
    Double factor = 0.0;
    try {
      factor = iGroup.get(factorField).getValue();
    } catch (FieldNotFound ex) {
      debugFieldError(ex);
    }
    return new BigDecimal(factor);
  }

  /**
   * Starts from a RoundLot of one, so an absent field gives a multiplier of 1.
   */
  private BigDecimal getMultiplier(SecurityList.NoRelatedSym iGroup) {
  
    RoundLot roundLot = new RoundLot(BigDecimal.ONE);
    try {
      roundLot = iGroup.getRoundLot();
    } catch (FieldNotFound ex) {
      debugFieldError(ex);
    }
    return roundLot.getValue();
  }

  /**
   * Defaults to zero, then is scaled HALF_EVEN to the size precision. For example, 0.5 at
   * precision 0 becomes 0, and 5 at precision 2 becomes 5.00.
   */
  private BigDecimal getTickSize(SecurityList.NoRelatedSym iGroup) {
    TickSize tickSizeFld = new TickSize();
    BigDecimal tickSize = BigDecimal.ZERO;
    try {
      tickSize = iGroup.get(tickSizeFld).getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
    } catch (Exception e) {
      log.error("", e);
    }
    
    int sizePrecision = getCantDecimalesSize(iGroup);
    tickSize = tickSize.setScale(sizePrecision, BigDecimal.ROUND_HALF_EVEN);
    
    return tickSize;
    
  }

  /**
   * Returns 0 when NoTradingSessionRules is absent, which getTradingSessionId treats as having no
   * session.
   */
  private int getNoTradingSessionRules(SecurityList.NoRelatedSym symbol) {
    try {
      return symbol.getNoTradingSessionRules().getValue();
    } catch (FieldNotFound e) {
      debugFieldError(e);
      return 0;
    }
  }
  
  /**
   * Only the first session rule's TradingSessionID is used. With zero rules, a warning is logged
   * and null is returned. Any exception is logged and also gives null.
   */
  private String getTradingSessionId(SecurityList.NoRelatedSym iGroup) {    
    String id = null;

    try {
      int numRules = getNoTradingSessionRules(iGroup);
      if (numRules == 0) {
        log.warn("SL has no trading session rules for pid : " + getSymbol(iGroup));
      } else {
        SecurityList.NoRelatedSym.NoTradingSessionRules rules = new SecurityList.NoRelatedSym.NoTradingSessionRules();        
        iGroup.getGroup(1, rules);
        TradingSessionID tradingSessionId = new TradingSessionID();
        rules.get(tradingSessionId);
        id = tradingSessionId.getValue();
        
      }
    } catch (Exception e) {
      log.error("", e);
    }  
    
    return id;
  }

  /**
   * Codes 1-5 get fixed texts. Any other code gets a generic text.
   */
  private String getMessageFor(int code) {
    String reason = "";
    switch(code){
      case 1:
         reason = "Invalid or unsupported request";
         break;
      case 2:
         reason = "No instruments found that match selection criteria";
         break;
      case 3:
         reason = "Not authorized to retrieve instrument data";
         break;
      case 4:
         reason = "Instrument data temporarily unavailable";
         break;
      case 5:
         reason = "Request for instrument data not supported";
         break;
      default:
         reason = "no explicited reason";
         break;
    }
    return reason;
  }

  //Convierte de formato yyyyMMdd a dd/MM/yyyy
  private String formatFixDate(String str) {    
    if (str == null) {
      return null;
    }
    String result;
    
    //Los parser no son thread-safe y no conviene estar construyendo uno de cada vez cada vez que se pide formatear una fecha
    synchronized(udnParser){
      try {
        Date date = udnParser.parse(str);
        // udnFormatter is used only inside this block, so the one lock guards both formats.
        // SimpleDateFormat is lenient by default: out-of-range parts roll over, and only
        // unreadable text falls back to returning the input unchanged.
        result = udnFormatter.format(date);
        
      } catch (ParseException e) {
        log.error("Error parsing UDN string " + str, e);
        result = str;
      }
    }
    return result;
  }
  
  
}
