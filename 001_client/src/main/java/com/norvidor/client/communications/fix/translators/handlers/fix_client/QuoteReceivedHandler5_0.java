/*
 * Builds a QuoteContributionReceivedEvent from a FIX 5.0 Quote. The side comes from QuoteMsgID: BB
 * or WB mean buy and take the bid size and price, while anything else means sell and takes the
 * offer fields. The price is rescaled to the product's scale, and the quote is timestamped from
 * the header SendingTime. ValidUntilTime is stored as epoch milliseconds. A missing QuoteReqID,
 * QuoteMsgID, QuoteID or Symbol throws FieldNotFound, which is logged, and the method returns an
 * empty list.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.events.external.QuoteContributionReceivedEvent;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.Side;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.UtcTimeStampField;
import quickfix.field.SendingTime;
import quickfix.fix50.Quote;

public class QuoteReceivedHandler5_0 extends FixTranslatorHandler {
  private static final Log log = LogFactory.getLog(QuoteReceivedHandler5_0.class);

  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    final quickfix.fix50.Quote msg = (quickfix.fix50.Quote) messageFix;
    try {
      final Date eventDate = getSendingTime(msg);
      final String quoteReqID = msg.getQuoteReqID().getValue();
      final String quoteMsgID = msg.getQuoteMsgID().getValue();
      final String quoteID = msg.getQuoteID().getValue();
      final String pid = msg.getSymbol().getValue();
      IProduct product = getProduct(pid);

      Side side = getSide(quoteMsgID);
      BigDecimal bdSize = getBidSize(msg);
      BigDecimal bdPrice = getOfferSize(msg);
      // For example, QuoteMsgID "WB" takes BidSize and BidPx; any other value takes OfferSize and
      // OfferPx.
      if (Side.BUY == side) {
        bdSize = getBidSize(msg);
        bdPrice = getBidPrice(msg);
      } else {
        bdSize = getOfferSize(msg);
        bdPrice = getOfferPrice(msg);
      }
      Price price = new Price(bdPrice);
      // Replaces the raw price with one carrying the product's scale.
      price = product.newPriceWithProductScale(price);
      Size size = new Size(bdSize);
      // ValidUntilTime must be present; when it is absent, the quote is logged and an empty
      // list is returned.
      final Date validUntil = getValidUntilTime(msg);
      if (validUntil == null) {
        log.error("Quote without ValidUntilTime, QuoteID " + quoteID);
        return resp;
      }
      // Converts the expiry to milliseconds since the epoch, as the QuoteContribution constructor
      // receives it.
      long vut = validUntil.getTime();
      // The contribution's timestamp and the event date both come from the header SendingTime.
      QuoteContribution quote = new QuoteContribution(eventDate.getTime(), product, size, price, quoteReqID, quoteID, quoteMsgID, vut);
      QuoteContributionReceivedEvent event = new QuoteContributionReceivedEvent(quote, eventDate);
      resp.add(event);
    } catch (FieldNotFound e) {
      log.error("", e);
    }
    return resp;
  }

  /**
   * Reads from the message header, not the body, and returns null when SendingTime is absent.
   */
  private Date getSendingTime(Quote msg) {
    Date sendingTime = null;
    try {
      final UtcTimeStampField utc = msg.getHeader().getField(new SendingTime());
      sendingTime = utc.getValue();
    } catch (FieldNotFound found) {
    }
    return sendingTime;
  }
  
  /**
   * Returns BUY only for an exact, case-sensitive match of the names BB or WB; any other value,
   * including null, gives SELL.
   */
  Side getSide(String quoteMsgID) {
    Side side = Side.SELL;
    if ((QuoteContribType.BB.name().equals(quoteMsgID)) || (QuoteContribType.WB.name().equals(quoteMsgID))){
      side = Side.BUY;
    } 
    return side;
  }

  /**
   * Each of the four size and price getters returns null for an absent field instead of throwing.
   */
  private BigDecimal getBidSize(Quote msg) {
    BigDecimal result = null;
    try {
      result = msg.getBidSize().getValue();
    } catch (FieldNotFound found) {
    }
    return result;
  }

  private BigDecimal getOfferSize(Quote msg) {
    BigDecimal result = null;
    try {
      result = msg.getOfferSize().getValue();
    } catch (FieldNotFound found) {
    }
    return result;
  }

  private BigDecimal getBidPrice(Quote msg) {
    BigDecimal result = null;
    try {
      result = msg.getBidPx().getValue();
    } catch (FieldNotFound found) {
    }
    return result;
  }

  private BigDecimal getOfferPrice(Quote msg) {
    BigDecimal result = null;
    try {
      result = msg.getOfferPx().getValue();
    } catch (FieldNotFound found) {
    }
    return result;
  }

  /**
   * A null result here makes getClientEvents drop the quote.
   */
  private Date getValidUntilTime(Quote msg) {
    Date result = null;
    try {
      result = msg.getValidUntilTime().getValue();
    } catch (FieldNotFound found) {
    }
    return result;
  }


}
