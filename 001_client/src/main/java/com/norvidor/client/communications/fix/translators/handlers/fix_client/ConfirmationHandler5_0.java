/*
 * Translates a FIX 5.0 Confirmation into client events chosen by ConfirmStatus.
 * getConfirmationResponse first reads ConfirmID, Text and the first order entry's OrderID. It then
 * builds an AllocationAckEvent for CONFIRMED or status 5, or for RECEIVED delegates to
 * sendEventToConfirm, which builds a give-up BlockTradeEvent. Small private readers pull optional
 * fields with fallbacks: empty strings, null dates and sides, or "<noValue>" for party lookups. A
 * missing required field inside an event branch drops that event.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.AllocationStatus;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BTSidesGroup;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.TradeType;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.events.internal.BlockTradeEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.ClOrdID;
import quickfix.field.ConfirmID;
import quickfix.field.ConfirmStatus;
import quickfix.field.MsgType;
import quickfix.field.NoPartyIDs;
import quickfix.field.OrderID;
import quickfix.field.PartyID;
import quickfix.field.PartyRole;
import quickfix.field.SecondaryAllocID;
import quickfix.field.Side;
import quickfix.field.Text;
import quickfix.field.TransactTime;
import quickfix.fix50.Confirmation;

public class ConfirmationHandler5_0 extends FixTranslatorHandler {
  private static final Log log = LogFactory.getLog(ConfirmationHandler5_0.class);

  @Override
  public List<GenericEvent> getClientEvents(Message messageFix) {
    try {
      // Logs the header MsgType at info level for each message; a missing MsgType is only printed,
      // and processing continues.
      log.info("@@@@@ IMPL ALERT - processing message type " + messageFix.getHeader().getField(new MsgType()).getValue());
    } catch (FieldNotFound e) {
      e.printStackTrace();
    }
    List<GenericEvent> resp = new ArrayList<GenericEvent>();
    Confirmation msg = (Confirmation) messageFix;

    resp = getConfirmationResponse(msg, resp);

    return resp;
  }

  /**
   * Returns SecondaryAllocID as the operation id, or an empty string, with a log entry, when it is
   * absent.
   */
  private String getOperationId(Confirmation msg) {
    String operationId = "";
    try {
      SecondaryAllocID secondaryAllocID = new SecondaryAllocID();
      msg.get(secondaryAllocID);
      operationId = secondaryAllocID.getValue();
    } catch (FieldNotFound e) {
      log.error("", e);
    }
    return operationId;
  }

  /**
   * Takes the original account from the free-text Text field, or an empty string when that field
   * is absent; getConfirmationResponse reads the same field as its status text.
   */
  private String getOrigAccount(Confirmation msg) {
    try {
      return msg.getText().getValue();
    } catch (FieldNotFound e) {
      return "";
    }
  }

  private List<GenericEvent> getConfirmationResponse(Confirmation msg, List<GenericEvent> resp) {
    String confirmID = "";
    try {
      ConfirmID confirmIDFld = new ConfirmID();
      msg.get(confirmIDFld);
      confirmID = confirmIDFld.getValue();
    } catch (FieldNotFound e) {
      log.error("", e);
    }

    String textStatus = "";
    try {
      Text textStatusFld = new Text();
      msg.get(textStatusFld);
      textStatus = textStatusFld.getValue();
    } catch (FieldNotFound e) {
      log.error("", e);
    }

    String orderId = getOrderId(msg);

    // The try below spans every branch, so a FieldNotFound from any required getter is logged and
    // no event is added. This covers AllocAccount, AvgPx, AllocQty, Symbol and TrdType, and on
    // RECEIVED the fields sendEventToConfirm needs.
    int status = -1;
    try {
      ConfirmStatus confirmStatusFld = new ConfirmStatus();
      msg.get(confirmStatusFld);
      status = confirmStatusFld.getValue();

      // Statuses other than CONFIRMED, RECEIVED and 5 produce no event, which leaves the list
      // empty.
      if (status == ConfirmStatus.CONFIRMED) {
        String clOrdID = getClOrdId(msg);
        AllocationAckEvent event = new AllocationAckEvent(clOrdID, getStatusForStatus(status), "", confirmID, textStatus);
        event.setAccount(msg.getAllocAccount().getValue());
        event.setPrice(msg.getAvgPx().getValue());
        event.setSize(msg.getAllocQty().getValue());
        event.setSymbol(msg.getSymbol().getValue());
        event.setTrdType(TradeType.getFromFixInteger(msg.getTrdType().getValue()));
        event.setTimestamp(getTransactTime(msg));
        // The side is null when the message lacks Side or carries neither BUY nor SELL.
        event.setSide(getActionType(msg));
        // Only give-up trades get the submitter and confirmer party ids; each falls back to
        // "<noValue>" when its party is not found.
        if (event.getTrdType() == TradeType.GIVEUP) {
          // try populating the user
          event.setUsername(getSubmitter(msg));
          event.setConfirmingUser(getConfirmer(msg));
          event.setOperationId(getOperationId(msg));
        } else {
          String operationId = getOperationId(msg);
          event.setOperationId(operationId);
        }
        event.setOrderId(orderId);
        resp.add(event);
      } else if (status == ConfirmStatus.RECEIVED) {
        sendEventToConfirm(msg, resp);
      } else if (status == 5) {
        String clOrdID = getClOrdId(msg);
        AllocationAckEvent event = new AllocationAckEvent(clOrdID, getStatusForStatus(status), "", confirmID, textStatus);
        event.setAccount(msg.getAllocAccount().getValue());
        event.setPrice(msg.getAvgPx().getValue());
        event.setSize(msg.getAllocQty().getValue());
        event.setSymbol(msg.getSymbol().getValue());
        event.setTrdType(TradeType.getFromFixInteger(msg.getTrdType().getValue()));
        event.setTimestamp(getTransactTime(msg));
        event.setConfirmingUser(getConfirmer(msg));
        event.setOrderId(orderId);
        resp.add(event);
      }
    } catch (FieldNotFound e) {
      log.error(e);
    }
    return resp;
  }

  /**
   * Reads OrderID from the first NoOrders entry only; later entries are ignored, and a missing
   * group or field yields an empty string.
   */
  private String getOrderId(Confirmation msg) {
    try {
      Confirmation.NoOrders noOrdersGrp = new Confirmation.NoOrders();
      msg.getGroup(1, noOrdersGrp);
      OrderID orderIdFld = new OrderID();
      noOrdersGrp.get(orderIdFld);
      return orderIdFld.getValue();
    } catch (FieldNotFound e) {
      log.error("", e);
    }
    return "";
  }

  /**
   * Same first-entry lookup and empty-string fallback as getOrderId, but for ClOrdID.
   */
  private String getClOrdId(Confirmation msg) {
    try {
      Confirmation.NoOrders noOrdersGrp = new Confirmation.NoOrders();
      msg.getGroup(1, noOrdersGrp);
      ClOrdID ClOrdIdFld = new ClOrdID();
      noOrdersGrp.get(ClOrdIdFld);
      return ClOrdIdFld.getValue();
    } catch (FieldNotFound e) {
      log.error("", e);
    }
    return "";
  }

  private ActionType getActionType(Confirmation message) {
    ActionType aType = null;
    try {
      Side side = new Side();
      message.get(side);
      if (side.getValue() == Side.BUY) {
        aType = BuyAction.getInstance();
      } else if (side.getValue() == Side.SELL) {
        aType = SellAction.getInstance();
      }
    } catch (FieldNotFound e) {
      log.debug("", e);
    }
    return aType;
  }

  /**
   * Puts the allocation account and the first order's OrderID on the buy or sell side of a
   * BTSidesGroup, chosen by Side, and stores the Text field under OrigAccountID on that side.
   * Side, AllocAccount, AllocQty, ReportedPx, Symbol and ConfirmID are required here; if one is
   * missing, FieldNotFound propagates to getConfirmationResponse, which adds nothing.
   */
  private void sendEventToConfirm(Confirmation msg, List<GenericEvent> resp) throws FieldNotFound {
    String user = getSubmitter(msg);
    String origAccount = getOrigAccount(msg);
    BTSidesGroup btGroup = new BTSidesGroup(1);
    Confirmation.NoOrders noOrder = new Confirmation.NoOrders();
    msg.getGroup(1, noOrder);
    if (msg.getSide().valueEquals(Side.BUY)) {
      btGroup.addBuySide(msg.getAllocAccount().getValue(), noOrder.getOrderID().getValue());
      btGroup.getBuySideHash().put("OrigAccountID", origAccount);
    } else if (msg.getSide().valueEquals(Side.SELL)) {
      btGroup.addSellSide(msg.getAllocAccount().getValue(), noOrder.getOrderID().getValue());
      btGroup.getSellSideHash().put("OrigAccountID", origAccount);
    } else {
      log.error("Side must be buy or sell");
      return;
    }

    // Stays 0 when TransactTime is missing, so the event then gets a timestamp of 0.
    Long stamp = 0L;
    try {
      TransactTime transactTime = new TransactTime();
      msg.get(transactTime);
      stamp = transactTime.getValue().getTime();
    } catch (FieldNotFound e) {
      log.error("", e);
    }

    String orderId = getOrderId(msg);

    BlockTradeEvent blockTradeEvent = new BlockTradeEvent(
      user,
      btGroup,
      msg.getAllocQty().getValue(),
      msg.getReportedPx().getValue(),
      msg.getSymbol().getValue(),
      getClOrdId(msg),
      msg.getConfirmID().getValue(),
      stamp);
    // Every event built here is flagged as a give-up.
    blockTradeEvent.setGiveUp(true);
    blockTradeEvent.setOrderId(orderId);
    resp.add(blockTradeEvent);
  }

  /**
   * Maps ConfirmStatus codes onto AllocationStatus, with 5 becoming REJECTED; any unlisted code
   * falls back to RECEIVED.
   */
  private AllocationStatus getStatusForStatus(int status) {
    AllocationStatus statusStr = AllocationStatus.RECEIVED;
    switch (status) {
    case ConfirmStatus.RECEIVED:
      statusStr = AllocationStatus.RECEIVED;
      break;
    case ConfirmStatus.MISMATCHED_ACCOUNT:
      statusStr = AllocationStatus.MISMATCHED_ACCOUNT;
      break;
    case ConfirmStatus.MISSING_SETTLEMENT_INSTRUCTIONS:
      statusStr = AllocationStatus.MISSING_SETTLEMENT_INSTRUCTIONS;
      break;
    case ConfirmStatus.CONFIRMED:
      statusStr = AllocationStatus.CONFIRMED;
      break;
    case 5:
      statusStr = AllocationStatus.REJECTED;
      break;
    }
    return statusStr;
  }

  /**
   * Null when TransactTime is absent and logged only at debug level, so ack events may get a null
   * timestamp.
   */
  private Date getTransactTime(Confirmation msg) {
    Date time = null;
    try {
      TransactTime timeFld = new TransactTime();
      msg.get(timeFld);
      time = timeFld.getValue();
    } catch (FieldNotFound e) {
      log.debug(e);
    }
    return time;
  }

  private String getSubmitter(Confirmation msg) {
    return getPartyID(msg, 11);
  }

  private String getConfirmer(Confirmation msg) {
    return getPartyID(msg, 36);
  }

  /**
   * Walks the NoPartyIDs entries from 1 up to the count and returns the PartyID of the first entry
   * whose PartyRole equals role; getSubmitter passes 11 and getConfirmer 36. The result stays
   * "<noValue>" in several cases: the count field is missing, nothing matches, the matching entry
   * lacks PartyID, or an entry without PartyRole throws and ends the scan.
   */
  private String getPartyID(Confirmation msg, int role) {
    String user = "<noValue>";
    try {
      NoPartyIDs noParties = new NoPartyIDs();
      msg.get(noParties);
      int parties = noParties.getValue();
      for (int party = 1; party <= parties; party++) {
        Confirmation.NoPartyIDs group = new Confirmation.NoPartyIDs();
        msg.getGroup(party, group);
        PartyRole partyRole = new PartyRole();
        group.get(partyRole);
        if (partyRole.getValue() == role) {
          PartyID partyID = new PartyID();
          group.get(partyID);
          user = partyID.getValue();
          break;
        }
      }
    } catch (FieldNotFound e) {
      log.error("", e);
    }
    return user;
  }
}
