/*
 * Wraps one ExecutionReport and exposes its fields as client types. Each getter reads its value
 * through an ExecutionReportReader on the first call and keeps the result for later calls. Prices
 * and sizes are rescaled to the decimal places of the product looked up by the report's symbol, so
 * the first price or size request triggers that product lookup. A getter whose reader value is
 * null stores nothing and reads again on its next call.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.CoreServiceUtils;

import java.math.BigDecimal;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.field.OrdStatus;
import quickfix.field.Side;
import quickfix.fix50.ExecutionReport;

public class ExecutionReportCache {

  private static final Log log = LogFactory.getLog(ExecutionReportHandler5_0.class);

  private final ExecutionReportReader reader = ExecutionReportReader.getInstance();

  private String accountId;

  private SimpleAccount account;

  private Price avgPx;

  private String clOrdID;

  private String contraBroker;

  private Size cumQty;

  private String deliverToSubID;

  private Size displayQty;

  private String execID;

  private String execInst;

  private Character execType;

  private Long expireDate;

  private Price lastPx;

  private Size lastQty;

  private Size leavesQty;

  private String massStatusReqID;

  private String orderID;

  private Size orderQty;

  private Character ordStatus;

  private Character ordType;

  private String origClOrdID;

  private String origUser;

  private Price price;

  private String secondaryOrderID;

  private String securityExchange;

  private Date sendingTime;
  
  private ActionType actionType;

  private Price stopPx;

  private String symbol;

  private String text;

  private Character timeInForce;
  
  private Integer totNumReports;

  private String tradingSessionID;

  private Date transactTime;

  private String username;

  /**
   * Memo for calculateSize, which derives the order size from the cumulative and leaves
   * quantities.
   */
  private Size calculatedSize;
  /**
   * Product for the report's symbol; null when the lookup fails, in which case prices and sizes
   * fall back to scale 0.
   */
  private IProduct prod;

  /**
   * Only wraps the message; nothing is read or converted here, so an unknown account or product
   * shows up only when the matching getter runs.
   */
  public ExecutionReportCache(ExecutionReport msg) {
    reader.wrap(msg);
  }

  /**
   * Resolves an account id through the UserAccountsManager service. A null or empty id returns
   * null without a lookup, and an unavailable service is logged and returns null. An unknown id is
   * logged, returns null, and publishes a localized status message naming the id, posted on the
   * Swing event thread through invokeLater.
   */
  private SimpleAccount findAccountFor(final String accountId) {
    SimpleAccount myAccount = null;
    if (accountId != null && accountId.length() > 0) {
      try {
        final UserAccountsManager aService = ServiceManager.getInstance().getService(UserAccountsManager.class);
        myAccount = (SimpleAccount) aService.getAccountByID(accountId);
      } catch (UnAvailableServiceException e) {
        log.error("", e);
      } catch (NoSuchAccountException e) {
        log.error("", e);
        SwingUtilities.invokeLater(() -> {
          String message = String.format(Lang.instance().getLocalString(I18N.error_unknownAccount), accountId);
          InternalEventService.getInstance().publish(new StatusMessageEvent(message));
        });
      }
    }
    return myAccount;
  }

  /**
   * Returns null instead of propagating ApplicationException, so callers treat an unknown symbol
   * as having no product.
   */
  protected IProduct getProduct(String pid) {
    try {
      return CoreServiceUtils.getProductById(pid);
    } catch (ApplicationException e) {
      return null;
    }
  }


  /**
   * Cached only when non-null, so a failed lookup is retried on every call.
   */
  public IProduct getProduct() {
    if (prod == null) {
      prod = getProduct(getSymbol());
    }
    return prod;
  }    
  /**
   * Feeds getProduct, so the symbol decides the scale of every price and size.
   */
  public String getSymbol() {
    if (symbol == null) {
      symbol = reader.getSymbol();
    }
    return symbol;
  }

  public String getAccountId() {
    if (accountId == null) {
      accountId = reader.getAccount();
    }
    return accountId;
  }

  /**
   * A missing account id gives a null account without a service call; because null is never kept,
   * a failed lookup is retried on later calls.
   */
  public SimpleAccount getAccount() {
    if (account == null) {
      account = findAccountFor(getAccountId());
    }
    return account;
  }

  public Price getAvgPx() {
    if (avgPx == null) {
      // Unlike the other prices, this uses the product's extended scale, or 0 when the product is
      // unknown.
      IProduct product = getProduct();
      avgPx = getPrice(reader.getAvgPx(), product == null ? 0 : product.getPriceExtendedScale());
    }
    return avgPx;
  }

  public String getClOrdID() {
    if (clOrdID == null) {
      clOrdID = reader.getClOrdID();
    }
    return clOrdID;
  }

  public String getContraBroker() {
    if (contraBroker == null) {
      contraBroker = reader.getContraBroker();
    }
    return contraBroker;
  }

  public Size getCumQty() {
    if (cumQty == null) {
      cumQty = getSize(reader.getCumQty());
    }
    return cumQty;
  }

  public String getDeliverToSubID() {
    if (deliverToSubID == null) {
      deliverToSubID = reader.getDeliverToSubID();
    }
    return deliverToSubID;
  }

  public Size getDisplayQty() {
    if (displayQty == null) {
      displayQty = getSize(reader.getDisplayQty());
    }
    return displayQty;
  }

  public String getExecID() {
    if (execID == null) {
      execID = reader.getExecId();
    }
    return execID;
  }

  public String getExecInst() {
    if (execInst == null) {
      execInst = reader.getExecInst();
    }
    return execInst;
  }

  public Character getExecType() {
    if (execType == null) {
      execType = reader.getExecType();
    }
    return execType;
  }

  public Long getExpireDate() {
    if (expireDate == null) {
      expireDate = reader.getExpireDate();
    }
    return expireDate;
  }

  public Price getLastPx() {
    if (lastPx == null) {
      lastPx = getPrice(reader.getLastPx());
    }
    return lastPx;
  }

  public Size getLastQty() {
    if (lastQty == null) {
      lastQty = getSize(reader.getLastQty());
    }
    return lastQty;
  }

  public Size getLeavesQty() {
    if (leavesQty == null) {
      leavesQty = getSize(reader.getLeavesQty());
    }
    return leavesQty;
  }

  public String getMassStatusReqID() {
    if (massStatusReqID == null) {
      massStatusReqID = reader.getMassStatusReqID();
    }
    return massStatusReqID;
  }

  public String getOrderID() {
    if (orderID == null) {
      orderID = reader.getOrderID();
    }
    return orderID;
  }

  public Size getOrderQty() {
    if (orderQty == null) {
      orderQty = getSize(reader.getOrderQty());
    }
    return orderQty;
  }

  public Character getOrdStatus() {
    if (ordStatus == null) {
      ordStatus = reader.getOrdStatus();
    }
    return ordStatus;
  }

  public Character getOrdType() {
    if (ordType == null) {
      ordType = reader.getOrdType();
    }
    return ordType;
  }

  public String getOrigClOrdID() {
    if (origClOrdID == null) {
      origClOrdID = reader.getOrigClOrdID();
    }
    return origClOrdID;
  }

  public String getOrigUser() {
    if (origUser == null) {
      origUser = reader.getOrigUser();
    }
    return origUser;
  }

  public Price getPrice() {
    if (price == null) {
      price = getPrice(reader.getPrice());
    }
    return price;
  }

  public String getSecondaryOrderID() {
    if (secondaryOrderID == null) {
      secondaryOrderID = reader.getSecondaryOrderID();
    }
    return secondaryOrderID;
  }

  public String getSecurityExchange() {
    if (securityExchange == null) {
      securityExchange = reader.getSecurityExchange();
    }
    return securityExchange;
  }

  public Date getSendingTime() {
    if (sendingTime == null) {
      sendingTime = reader.getSendingTime();
    }
    return sendingTime;
  }

  /**
   * A side other than BUY or SELL leaves the action null, so the side is read again on the next
   * call.
   */
  public ActionType getActionType() {
    if (actionType == null){
      char side = reader.getSide();
      if (side == Side.BUY){
        actionType = BuyAction.getInstance();
      } else if (side == Side.SELL){
        actionType = SellAction.getInstance();
      }
    }
    return actionType;
  }

  public Price getStopPx() {
    if (stopPx == null) {
      stopPx = getPrice(reader.getStopPx());
    }
    return stopPx;
  }

  public String getText() {
    if (text == null) {
      text = reader.getText();
    }
    return text;
  }

  public Character getTimeInForce() {
    if (timeInForce == null) {
      timeInForce = reader.getTimeInForce();
    }
    return timeInForce;
  }

  public Integer getTotNumReports() {
    if(null == totNumReports){
      totNumReports = reader.getTotNumReports();
    }
    return totNumReports;
  }

  public String getTradingSessionID() {
    if (tradingSessionID == null) {
      tradingSessionID = reader.getTradingSessionId();
    }
    return tradingSessionID;
  }

  public Date getTransactTime() {
    if (transactTime == null) {
      transactTime = reader.getTransactTime();
    }
    return transactTime;
  }

  public String getUsername() {
    return username;
  }

  /**
   * Rescales to the product's price decimal places, or to 0 places when no product is known; with
   * no product, 101.257 becomes 101.
   */
  public Price getPrice(BigDecimal bd) {
    IProduct prod = getProduct();
    return getPrice(bd, prod == null ? 0 : prod.getPriceDecimalPlaces());
  }

  /**
   * Rounds half-even at the given scale and returns null for null input; with 2 places, 1.125
   * becomes 1.12 and 1.135 becomes 1.14.
   */
  public Price getPrice(BigDecimal bd, int decimalPlaces) {
    return bd == null ? null : new Price(bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_EVEN));
  }

  /**
   * Like getPrice(BigDecimal), but uses the product's size decimal places, or 0 when no product is
   * known.
   */
  public Size getSize(BigDecimal bd) {
    IProduct prod = getProduct();
    return getSize(bd, prod == null ? 0 : prod.getSizeDecimalPlaces());
  }

  public Size getSize(BigDecimal bd, int decimalPlaces) {
    return bd == null ? null : new Size(bd.setScale(decimalPlaces, BigDecimal.ROUND_HALF_EVEN));
  }

  /**
   * True unless the ExecInst string contains "Z" anywhere; for example, "Zo" gives false.
   */
  public boolean getPutInBook() {
    return !(getExecInst().indexOf("Z") != -1);
  }

  /**
   * True when ExecInst contains a lowercase "o"; the check is case-sensitive, so "O" does not
   * count.
   */
  public boolean getCancelOnDisconnect() {
    return getExecInst().contains("o");
  }

  /**
   * Sums leaves and cumulative quantity, treating a missing amount inside either Size as zero,
   * then rescales to the product's size places. For example, cum 3 and leaves 7 give 10. The
   * result is cached after the first call.
   */
  public Size calculateSize() {
    if (calculatedSize == null) {
      BigDecimal cumQty = getCumQty().getQty();
      if (cumQty == null) {
        cumQty = BigDecimal.ZERO;
      }
      BigDecimal leavesQty = getLeavesQty().getQty();
      if (leavesQty == null) {
        leavesQty = BigDecimal.ZERO;
      }
      BigDecimal orderQty = leavesQty.add(cumQty);
      calculatedSize = getSize(orderQty);
    }
    return calculatedSize;
  }

  /**
   * For any order status other than REJECTED the name comes from DeliverToSubID. For a rejected
   * report it comes from the user of the given order's account, so to is dereferenced only in that
   * case.
   */
  public String getUsername(TradeOrder to) {
    String username = null;
    if (getOrdStatus() != OrdStatus.REJECTED) {
      username = getDeliverToSubID();
    } else {
      username = to.getAccount().getUser();
    }
    return username;
  }

}
