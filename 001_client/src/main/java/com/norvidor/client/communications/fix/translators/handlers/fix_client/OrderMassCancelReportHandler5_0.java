/*
 * Handles a FIX 5.0 OrderMassCancelReport and produces output only for a rejected mass cancel. It
 * publishes a StatusMessageEvent, carrying the report text and the localized reason, on the
 * internal event service. It then returns one OrderMassCancelRejectedResponseEvent built on a
 * DummyOrder. Any other MassCancelResponse value, or a missing one, yields an empty list.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.order.DummyOrder;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.OrderMassCancelRejectedResponseEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MassCancelResponse;
import quickfix.field.Text;
import quickfix.fix50.OrderMassCancelReport;

public class OrderMassCancelReportHandler5_0 extends FixTranslatorHandler {
  private static final Log log = LogFactory.getLog(OrderMassCancelReportHandler5_0.class);

  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    final OrderMassCancelReport msg = (OrderMassCancelReport) messageFix;
    final String text = getText(msg);
    try {
      MassCancelResponse cancelResponse = new MassCancelResponse();
      // getField throws FieldNotFound when MassCancelResponse is absent; the catch logs it and the
      // empty list is returned.
      char cancelResponseValue = msg.getField(cancelResponse).getValue();
      if (cancelResponseValue == MassCancelResponse.CANCEL_REQUEST_REJECTED) {
        // Is -1 when the reason field is absent, which getDescription renders as the OTHER text.
        final int reason = getRejReason(msg);
        // The status message is published immediately, apart from the returned list that the
        // caller receives.
        InternalEventService.getInstance().publish(new StatusMessageEvent("Cancelación rechazada: "+text+" motivo: "+MassCancelRejectReason.getDescription(reason)));
        final OrderMassCancelRejectedResponseEvent evt = new OrderMassCancelRejectedResponseEvent(new DummyOrder(),text);        
        resp.add(evt);
      }
    } catch (FieldNotFound e) {
      log.error(e);
    }
    return resp;
  }

  private int getRejReason(OrderMassCancelReport msg) {
    int reason = -1;
    try {
      final quickfix.field.MassCancelRejectReason reasonFld = new quickfix.field.MassCancelRejectReason();
      reason = msg.get(reasonFld).getValue();
    } catch (final FieldNotFound t){
      log.debug(t);
    }
    return reason;
  }

  private String getText(OrderMassCancelReport msg) {
    String text = null;
    // The constructor value is replaced when the field is read. When Text is absent, get throws
    // and the method returns null.
    final Text textFld = new Text( " No se pudo cancelar" );
    try {
      text = msg.get(textFld).getValue();
    } catch (FieldNotFound e) {
      log.debug( e );
    }
    return text;
  }

}
