/*
 * Routes a FIX 5.0 PositionReport to one of two delegate handlers, chosen by how
 * PositionSubscribeRequestIdUtil classifies its PosReqID. Database-query IDs go to the BD query
 * handler and product-view IDs go to the realtime handler. Both delegates are created once per
 * instance in the constructor. A report with no PosReqID, or with an ID matching neither test,
 * yields an empty list.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.PositionSubscribeRequestIdUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.PosReqID;
import quickfix.fix50.PositionReport;

public class PositionReportHandler5_0 extends FixTranslatorHandler {
  private static final Log                log              =
  LogFactory.getLog( PositionReportHandler5_0.class );
  private FixTranslatorHandler realtimePositionReportHandler5_0 = null;
  private FixTranslatorHandler bdQueryPositionReportHandler5_0 = null;

  public PositionReportHandler5_0() {
    realtimePositionReportHandler5_0 = new RealtimePositionReportHandler5_0();
    bdQueryPositionReportHandler5_0 = new BDQueryPositionReportHandler5_0();
  }
  @Override
  public List<GenericEvent> getClientEvents(final Message messageFix) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    final PositionReport msg = (PositionReport) messageFix;

    try {
      PosReqID posReqID = new PosReqID();
      msg.get(posReqID);
      String reqId = posReqID.getValue();
      // The database-query test runs first, so an ID accepted by both tests goes to the query
      // handler.
      if (PositionSubscribeRequestIdUtil.getInstance().isIdForQueryDB(reqId)) {
        // The delegate receives the original message, and its list replaces the empty one.
        resp = bdQueryPositionReportHandler5_0.getClientEvents(messageFix);
      } else if (PositionSubscribeRequestIdUtil.getInstance().isIdForProductView(reqId)) {
        resp = realtimePositionReportHandler5_0.getClientEvents(messageFix);
      }
    } catch (FieldNotFound e) {
      log.error(e);
    }    
    return resp;
  }



}
