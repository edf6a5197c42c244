/*
 * Converts a FIX 5.0 QuoteRequest into one QuoteRequestReceivedEvent whose QuoteRequest is created
 * as RECEIVED and then marked ACKED. Only the first NoRelatedSym group is read, for the symbol,
 * account, quantity and expire time. Any missing field, including the whole first group, throws
 * FieldNotFound. That exception is logged and the method returns an empty list.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.quotes.RequestAction;
import com.norvidor.client.arch.quotes.RequestStatus;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestReceivedEvent;
import com.norvidor.client.events.GenericEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.UtcTimeStampField;
import quickfix.field.ExpireTime;
import quickfix.field.SendingTime;
import quickfix.fix50.QuoteRequest;

public class QuoteRequestReceivedHandler5_0 extends FixTranslatorHandler {
  private static final Log log = LogFactory.getLog(QuoteRequestReceivedHandler5_0.class);

  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    final quickfix.fix50.QuoteRequest msg = (quickfix.fix50.QuoteRequest)messageFix;
    try {
      final String quoteReqID = msg.getQuoteReqID().getValue();
      final String quoteReqServerID = msg.getQuoteReqServerID().getValue();
      Date eventDate = getSendingTime(msg);       
      final QuoteRequest.NoRelatedSym group = new QuoteRequest.NoRelatedSym();
      // Only entry 1 is read; any further related symbols in the request are ignored.
      msg.getGroup(1, group);
      final String pid = group.getSymbol().getValue();
      IProduct product = getProduct(pid);
      String account = group.getAccount().getValue();
      final BigDecimal orderQty = group.getOrderQty().getValue();
      Size size = new Size(orderQty);
      ExpireTime expireTime = new ExpireTime();
      // group.get throws when ExpireTime is absent, so a request without an expiry produces no
      // event.
      group.get(expireTime);
      com.norvidor.client.arch.quotes.QuoteRequest quoteRequest = new com.norvidor.client.arch.quotes.QuoteRequest(
        quoteReqID,
        quoteReqServerID,
        product,
        size,
        account,
        expireTime.getValue(),
        RequestAction.RECEIVED,
        eventDate
      );
      // The status is set to ACKED after construction, on top of the RECEIVED action.
      quoteRequest.setStatus(RequestStatus.ACKED);
      QuoteRequestReceivedEvent event = new QuoteRequestReceivedEvent(quoteRequest);
      resp.add(event);
    } catch (FieldNotFound e) {
      log.error(e);
    }
    return resp;
  }
  
  /**
   * Reads SendingTime from the header and returns null when it is absent; the result becomes the
   * request's event date.
   */
  private Date getSendingTime(QuoteRequest msg) {
    Date sendingTime = null;
    try {
      final UtcTimeStampField utc = msg.getHeader().getField(new SendingTime());
      sendingTime = utc.getValue();
    } catch (FieldNotFound found) {
    }
    return sendingTime;
  }

}
