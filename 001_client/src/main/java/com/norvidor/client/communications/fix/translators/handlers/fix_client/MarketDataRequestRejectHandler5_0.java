package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.communications.fix.FixMessageResponseManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.MarketDataRequestRejected;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MDReqID;
import quickfix.field.MDReqRejReason;
import quickfix.field.Text;
import quickfix.fix50.MarketDataRequestReject;

public class MarketDataRequestRejectHandler5_0 extends FixTranslatorHandler {

  private static final Log log = LogFactory.getLog(MarketDataRequestRejectHandler5_0.class);

  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    // Precondition: messageFix must be a fix50 MarketDataRequestReject, or the cast throws
    // ClassCastException before anything is logged.
    final quickfix.fix50.MarketDataRequestReject msg = (quickfix.fix50.MarketDataRequestReject)messageFix;
    final String reasonStr = getReason(msg);
    final String textStr = getText(msg);
    // Drops the awaited snapshot response for this request ID before the event is built, so the
    // manager stops waiting on a request that was refused.
    doActionsForRejectedMessage(msg);
    final MarketDataRequestRejected pdRejected = new MarketDataRequestRejected(getReqID(msg),
                                                                               textStr,
                                                                               reasonStr,
                                                                               null);    
    // The list holds one event even when every optional field is absent.
    resp.add(pdRejected);
    return resp;
  }

  /**
   * Returns null when MDReqID is absent and logs that at error level.
   */
  private String getReqID(quickfix.fix50.MarketDataRequestReject msg) {
    try {
      return msg.getMDReqID().getValue();
    } catch (FieldNotFound e) {
      log.error("Campo ReqId no existe", e);
      return null;
    }
  }

  /**
   * Reads MDReqID again through msg.get. If the field is absent, it only logs and leaves the
   * awaited response in place.
   */
  private void doActionsForRejectedMessage(MarketDataRequestReject msg) {
    try {
      MDReqID reqId = new MDReqID();
      String reqIdStr = msg.get(reqId).getValue();
      FixMessageResponseManager.getInstance().removeSnaphotResponseAwaited(reqIdStr);
    } catch (FieldNotFound e) {
    	log.error(e);
    }
  }

  //TODO: Definir constantes con valores de tags pos/neg e internacionalizar elementos correspondientes
  private String getReason(quickfix.fix50.MarketDataRequestReject msg) {
    // The empty default is returned both when the field is missing and for any code outside
    // '0'-'9' and 'A'-'C'.
    String reasonStr = "";
    try {
      MDReqRejReason reason = new MDReqRejReason();
      msg.get(reason);
      char reasonChr = reason.getValue();
      // For example, 'A' yields "Unsupported Scope", while 'D' hits the default and the method
      // returns "".
      switch (reasonChr){
      case '0' : reasonStr = "Unknown symbol";break;
      case '1' : reasonStr = "Duplicate MDReqID";break;
      case '2' : reasonStr = "Insufficient Bandwidth";break;
      case '3' : reasonStr = "Insufficient Permissions";break;
      case '4' : reasonStr = "Unsupported SubscriptionRequestType"; break;
      case '5' : reasonStr = "Unsupported MarketDepth";break;
      case '6' : reasonStr = "Unsupported MDUpdateType";break;
      case '7' : reasonStr = "Unsupported AggregatedBook";break;
      case '8' : reasonStr = "Unsupported MDEntryType";break;
      case '9' : reasonStr = "Unsupported TradingSessionID";break;
      case 'A' : reasonStr = "Unsupported Scope";break;
      case 'B' : reasonStr = "Unsupported OpenCloseSettleFlag";break;
      case 'C' : reasonStr = "Unsupported MDImplicitDelete";break;        
      default:
    	  break;
      }
    } catch (FieldNotFound e) {
    	// A missing reason is logged only at debug level, unlike a missing request ID.
    	log.debug(e);
    }
    return reasonStr;
  }

  private String getText(MarketDataRequestReject msg){ 
    // Stays empty when the Text field is absent.
    String textStr = "";
    try {
      Text text = new Text();
      textStr = msg.get(text).getValue();      
    } catch (FieldNotFound e) {
    	log.debug(e);
    }
    return textStr;
  }

}
