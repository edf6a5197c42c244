/*
 * Turns one FIX 5.0 QuoteStatusReport into at most one client quote event. getClientEvents reads
 * the identifiers, timestamps and quantity through small private getters, each of which returns
 * null when its field is absent. It then picks the event from which of QuoteID and QuoteReqID are
 * present and from the numeric QuoteStatus. A QuoteID of "--" counts as absent, so such a report
 * is routed like a request-only report. An unmatched combination produces an empty list and a
 * warning, and a required field missing inside a branch is logged and also yields an empty list.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.RequestAction;
import com.norvidor.client.arch.quotes.RequestStatus;
import com.norvidor.client.arch.quotes.events.external.QuoteAcceptExpireReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteActionedReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteEntryAcceptReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteEntryRejectReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuotePassReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestAckReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestExpireReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestRejectedReceivedEvent;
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
import quickfix.fix50.QuoteStatusReport;

public class QuoteStatusReportHandler5_0 extends FixTranslatorHandler
{
    /**
     * Sentinel QuoteID that getQuoteID turns into null, which sends the report into the
     * request-only branches.
     */
    private static final String NO_VALUE = "--";

    private static final Log log = LogFactory.getLog(QuoteStatusReportHandler5_0.class);

    /**
     * Translates a QuoteStatusReport into a quote event, depending on
     * its QuoteStatus and on which of QuoteID / QuoteReqID are present.
     */
    @Override
    public List<GenericEvent> getClientEvents(Message messageFix)
    {
        // The returned list holds zero or one event and is never null.
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        QuoteStatusReport msg = (QuoteStatusReport) messageFix;
        GenericEvent event = null;
        try {

            // These lookups return null when their field is missing instead of throwing, so the
            // branch selection below works purely on null checks.
            String quoteID = getQuoteID(msg);
            String quoteReqID = getQuoteReqID(msg);
            String quoteReqServerID = getQuoteReqServerID(msg);
            Date eventDate = getSendingTime(msg);
            Date expireTime = getExpireTime(msg);
            // QuoteStatus is read directly, so a report without it throws FieldNotFound and the
            // method returns an empty list.
            int quoteStatus = msg.getQuoteStatus().getValue();
            log.info("Processing FIX QuoteStatusReport with status : " + quoteStatus);
            // May be null here; only the quote-actioned branch uses it, wrapping it in a Size.
            BigDecimal orderQty = getOrderQty(msg);

            // QuoteRequest
            if ((quoteReqID != null) && (quoteID == null)) {

                // request acknowledged
                if (quoteStatus == 10) {

                    // Unlike the tolerant getters, Account, OrderQty and Symbol are read directly,
                    // so an acknowledgment missing any of them ends in the catch below with no
                    // event.
                    String accountName = msg.getAccount().getValue();
                    BigDecimal size = msg.getOrderQty().getValue();
                    String symbol = msg.getSymbol().getValue();
                    IProduct product = getProduct(symbol);
                    // The request carries the server-side id and expire time from the report and
                    // the SendingTime as its date, is marked NOTIFIED, and is then set to ACKED
                    // before being wrapped in the event.
                    QuoteRequest quoteRequest = new QuoteRequest(quoteReqID,
                                                                 quoteReqServerID,
                                                                 product,
                                                                 new Size(size),
                                                                 accountName,
                                                                 expireTime,
                                                                 RequestAction.NOTIFIED,
                                                                 eventDate);

                    quoteRequest.setStatus(RequestStatus.ACKED);
                    event = new QuoteRequestAckReceivedEvent(quoteRequest);
                }
                // request expired
                else if (quoteStatus == 7) {
                    event = new QuoteRequestExpireReceivedEvent(quoteReqID, eventDate);
                }
                // accept expired
                else if (quoteStatus == 6) {
                    event = new QuoteAcceptExpireReceivedEvent(quoteReqID, eventDate);
                }
                // the market maker passes on quoting
                else if (quoteStatus == 11) {
                    event = new QuotePassReceivedEvent(quoteReqID, eventDate);
                }
                // request rejected
                else if (quoteStatus == 5) {
                    QuoteRequestRejectedReceivedEvent evt =
                            new QuoteRequestRejectedReceivedEvent(quoteReqID);
                    // Text is read directly, so a rejection without a Text field throws and
                    // produces no event.
                    evt.setMessage(msg.getText().getValue());
                    event = evt;
                }
            }
            // QuoteEntry with both the quote id and the request id
            else if (quoteID != null && quoteReqID != null) {
                // entry rejected
                if (quoteStatus == 5) {
                    // Text is required here as well; without it the catch below leaves the list
                    // empty.
                    event = new QuoteEntryRejectReceivedEvent(quoteID,
                                                              quoteReqID,
                                                              msg.getText().getValue(),
                                                              eventDate);
                }
                // quote actioned
                if (quoteStatus == 0) {
                    // QuoteMsgID is passed as the event's quote type string and is null when the
                    // field is absent.
                    String quoteTypeStr = getQuoteMsgID(msg);
                    event = new QuoteActionedReceivedEvent(quoteID,
                                                           quoteReqID,
                                                           new Size(orderQty),
                                                           eventDate,
                                                           quoteTypeStr);
                }
            }
            // QuoteEntry without the request id (QuoteReqID)
            else if ((quoteID != null) && (quoteReqID == null)) {

                // entry accepted
                if (quoteStatus == 10) {
                    // An accepted entry with no request id carries only the quote id and the
                    // sending time.
                    event = new QuoteEntryAcceptReceivedEvent(quoteID, eventDate);
                }
                // entry rejected
                if (quoteStatus == 5) {
                    // quoteReqID is always null in this branch, so the reject event receives a
                    // null request id.
                    event = new QuoteEntryRejectReceivedEvent(quoteID,
                                                              quoteReqID,
                                                              msg.getText().getValue(),
                                                              eventDate);
                }
            }

            // event is still null when the status is not handled by the chosen branch, or when
            // neither id is present and no branch matches.
            if (event != null) {
                resp.add(event);
            }
            else {
                log.warn("No event generated from QuoteStatusReport message.");
            }
        } catch (FieldNotFound e) {
            // The event is only added after every read has succeeded, so reaching this catch
            // always returns an empty list.
            log.error(e);
        }
        return resp;
    }


    /**
     * Returns QuoteReqID, or null when absent; null marks a report that is not tied to a request.
     */
    private String getQuoteReqID(QuoteStatusReport msg)
    {
        String quoteReqID = null;
        try {
            quoteReqID = msg.getQuoteReqID().getValue();
        } catch (FieldNotFound e) {
        }
        return quoteReqID;
    }


    /**
     * Returns the server-side request id, or null when absent; it is only used for the
     * acknowledgment's QuoteRequest.
     */
    private String getQuoteReqServerID(QuoteStatusReport msg)
    {
        String quoteReqServerID = null;
        try {
            quoteReqServerID = msg.getQuoteReqServerID().getValue();
        } catch (FieldNotFound e) {
        }
        return quoteReqServerID;
    }


    /**
     * SendingTime is taken from the header, not the body; null when absent, and it becomes the
     * date of every event built above.
     */
    private Date getSendingTime(QuoteStatusReport msg)
    {
        Date sendingTime = null;
        try {
            UtcTimeStampField utc = msg.getHeader().getField(new SendingTime());
            sendingTime = utc.getValue();
        } catch (FieldNotFound e) {
        }
        return sendingTime;
    }


    /**
     * ExpireTime is read through the generic getField with a fresh field instance; null when
     * absent, and used only for acknowledgments.
     */
    private Date getExpireTime(QuoteStatusReport msg)
    {
        Date expireTime = null;
        try {
            UtcTimeStampField utc = msg.getField(new ExpireTime());
            expireTime = utc.getValue();
        } catch (FieldNotFound e) {
        }
        return expireTime;
    }


    /**
     * Returns OrderQty, or null when absent, so a quote-actioned event can be built with a null
     * quantity.
     */
    private BigDecimal getOrderQty(QuoteStatusReport msg)
    {
        BigDecimal orderQty = null;
        try {
            orderQty = msg.getOrderQty().getValue();
        } catch (FieldNotFound e) {
        }
        return orderQty;
    }


    /**
     * Returns QuoteID, with both a missing field and the "--" sentinel giving null.
     */
    private String getQuoteID(QuoteStatusReport msg)
    {
        String quoteID = null;
        try {
            quoteID = msg.getQuoteID().getValue();
            // QuoteID = -- is treated as no quote id
            if (NO_VALUE.equals(quoteID)) {
                quoteID = null;
            }
        } catch (FieldNotFound e) {
        }
        return quoteID;
    }


    /**
     * Returns QuoteMsgID, or null when absent.
     */
    private String getQuoteMsgID(QuoteStatusReport msg)
    {
        String quoteMsgID = null;
        try {
            quoteMsgID = msg.getQuoteMsgID().getValue();
        } catch (FieldNotFound e) {
        }
        return quoteMsgID;
    }

}
