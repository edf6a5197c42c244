/*
 * Turns incoming FIX 5.0 TradeCaptureReport messages into client events for the rest of the
 * program. getClientEvents sorts each message into one of three kinds: a reply to an earlier trade
 * request (its TradeRequestID is known to TradeReportRequestIdUtil), a trade-cancel alert, answer
 * or timeout, or an unsolicited block or quoted trade chosen by TrdType. Request replies can span
 * several messages, so each message adds a Quote to a QuoteSet keyed by request id in the shared
 * quoteSets map. When the final report arrives, the set is removed and sent out as one event.
 * Block trades are matched to stored orders through the OrderManager service or built as new
 * BlockTradeOrder objects before a confirmation event is emitted.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.BTSidesGroup;
import com.norvidor.client.arch.common.order.BlockTradeOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Confirmed;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.Received;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.OperationStatus;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.arch.quotes.events.external.QuotedTradeReceivedEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationRequestEvent;
import com.norvidor.client.events.external.TradeCancelTimeoutEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.events.internal.BlockTradeEvent;
import com.norvidor.client.events.internal.ProductTradeHistoryResponseEvent;
import com.norvidor.client.events.internal.TradeReportEvent;
import com.norvidor.client.events.internal.TradesByAccountResponseForQuerysEvent;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.util.Side;
import com.norvidor.client.util.TradeReportRequestIdUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.Account;
import quickfix.field.ExecID;
import quickfix.field.ExecType;
import quickfix.field.LastPx;
import quickfix.field.LastQty;
import quickfix.field.NoPartyIDs;
import quickfix.field.NoRootPartyIDs;
import quickfix.field.NoSides;
import quickfix.field.OnBehalfOfCompID;
import quickfix.field.OrderID;
import quickfix.field.PartyID;
import quickfix.field.PartyRole;
import quickfix.field.PreviouslyReported;
import quickfix.field.RootPartyID;
import quickfix.field.SecondaryTradeID;
import quickfix.field.SecondaryTrdType;
import quickfix.field.SecurityExchange;
import quickfix.field.Symbol;
import quickfix.field.TotNumTradeReports;
import quickfix.field.TradeDate;
import quickfix.field.TradeID;
import quickfix.field.TradeInputSource;
import quickfix.field.TradeReportID;
import quickfix.field.TradeReportRefID;
import quickfix.field.TradeReportTransType;
import quickfix.field.TradeReportType;
import quickfix.field.TradeRequestID;
import quickfix.field.TransactTime;
import quickfix.field.TrdMatchID;
import quickfix.field.TrdRptStatus;
import quickfix.field.TrdType;
import quickfix.fix50.TradeCaptureReport;

/**
 * Every handler here calls getProduct without a qualifier and the method is not declared in this
 * class, so it comes from FixTranslatorHandler. The instance keeps partial reply state in
 * quoteSets between calls, so the same instance must receive every message of a multi-message
 * reply for that reply ever to complete.
 */
public class TradeCaptureReportHandler5_0 extends FixTranslatorHandler {

    /** The Constant log. */
    private static final Log log = LogFactory.getLog(TradeCaptureReportHandler5_0.class);
    /**
     * Compared with SecondaryTrdType in the graph history handler; when the two are equal, the
     * resulting Quote is flagged with setCpx(true).
     */
    private static final int CPX_TYPE = 9;

    /**
     * Gathers the Quotes of one multi-message trade request reply. The handlers compare noTrades
     * with the message's TotNumTradeReports to decide when the reply is complete.
     */
    private static class QuoteSet {

        private final String requestId;
        /**
         * Bumped once for each report that carries a trade, before that report's Quote is built.
         * It therefore counts reports seen, not quotes stored.
         */
        private AtomicInteger noTrades = new AtomicInteger(0);
        /**
         * A plain ArrayList with no locking of its own. getQuotes hands out this same list, and
         * the emitted event then holds it.
         */
        private final List<Quote> quotes = new ArrayList<Quote>();

        public QuoteSet(String requestId) {
            this.requestId = requestId;
        }

        public int getNoTrades() {
            return noTrades.get();
        }

        public void incNoTrades() {
            noTrades.incrementAndGet();
        }

        /**
         * @return the quotes
         */
        public List<Quote> getQuotes() {
            if (log.isDebugEnabled()) {
                log.debug("getQuotes() on " + requestId);
            }
            // Returns the live list rather than a copy, so the event that receives it shares
            // storage with this set.
            return quotes;
        }

        /**
         * Stamps the owning request id on every quote added, so a consumer can tie each quote back
         * to its request.
         */
        public void addQuote(Quote quote) {
            quotes.add(quote);
            quote.setRequestId(requestId);
        }
    };

    /**
     * Keyed by TradeRequestID. getQuoteSet creates an entry on the first report of a reply, and
     * packQuoteSet drops it once the reply is complete. A reply whose completion condition is
     * never met keeps its entry.
     */
    private ConcurrentMap<String, QuoteSet> quoteSets = new ConcurrentHashMap<String, QuoteSet>();

    /**
     * Get-or-create runs under a lock on the map, so two reports for the same id cannot each
     * create a separate set. Without the lock, one of the two sets, and its quotes, could be lost.
     */
    private QuoteSet getQuoteSet(String requestId) {
        synchronized (quoteSets) {
            QuoteSet quoteSet = quoteSets.get(requestId);
            if (quoteSet == null) {
                quoteSet = new QuoteSet(requestId);
                quoteSets.put(requestId, quoteSet);
            }
            return quoteSet;
        }
    }

    /**
     * Only detaches the set from the map. Callers keep their own reference and read its quotes
     * after this call.
     */
    private void packQuoteSet(String requestId) {
        synchronized (quoteSets) {
            quoteSets.remove(requestId);
        }
    }

    /**
     * @see com.norvidor.client.communications.fix.translators.handlers.fix_client.FixTranslatorHandler#getClientEvents(quickfix
     * .Message)
     */
    @Override
    public List<GenericEvent> getClientEvents(Message messageFix) {
        // resp starts empty. Any exception thrown during classification or by a handler is logged,
        // and whatever resp holds at that point is returned. A throwing getResponseByTradeRqId
        // therefore leaves the empty list.
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        TradeCaptureReport msg = (TradeCaptureReport) messageFix;
        try {
            boolean isResponseOfTradeRq = false;
            // idForAnyReport tells whether the request id belongs to any request kind the util
            // recognises. Messages without the field skip straight to the cancel and trade-type
            // checks.
            if (msg.isSet(new TradeRequestID())) {
                String trdRqId = msg.getTradeRequestID().getValue();
                isResponseOfTradeRq = TradeReportRequestIdUtil.getInstance().idForAnyReport(trdRqId);
            }
            // The order of the checks matters. A cancel answer whose TransferReason is "Timeout"
            // fails isTradeCancelConfirmed and only then reaches isTradeCancelTimeout.
            if (isResponseOfTradeRq) {
                resp = getResponseByTradeRqId(msg);
            } else if (isTradeCancelConfirmation(msg)) {
                resp.addAll(getResponseForTradeCancelConfirmation(msg));
            } else if (isTradeCancelConfirmed(msg)) {
                resp.addAll(getResponseForTradeCancelConfirmed(msg));
            } else if (isTradeCancelTimeout(msg)) {
                resp.addAll(getResponseForTradeCancelTimeout(msg));
            } else { // not response to TradeRq
                resp.addAll(getResponseForTradeType(msg));
            }
        } catch (Exception e) {
            log.error("", e);
        }

        return resp;
    }

    /**
     * Builds one TradeCancelConfirmationRequestEvent from a cancel alert. Side group 1 supplies
     * the default account with BUY, and side group 2 replaces it unless its account is "*".
     * Example: accounts "A1" and "*" give account A1 and BUY, while "A1" and "B2" give B2 and
     * SELL.
     */
    private List<GenericEvent> getResponseForTradeCancelConfirmation(TradeCaptureReport msg) {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        // Any absent required field throws FieldNotFound, which is caught and logged below, and the
        // message yields an empty list.
        try {
            Date time = msg.getTransactTime().getValue();
            String productId = msg.getSymbol().getValue();
            // The product is used only to scale LastPx and LastQty when the event is built.
            IProduct product = getProduct(productId);
            String tradeId = msg.getExecID().getValue();
            // contract is read from the same Symbol field as productId, so the two always hold the
            // same value.
            String contract = msg.getSymbol().getValue();
            // RejectText is optional and becomes an empty comment when absent.
            String comment = msg.isSetRejectText() ? msg.getRejectText().getValue() : "";
            Integer tradeType = msg.getTrdType().getValue();
            // The user name comes from the header's OnBehalfOfCompID. If that field is absent, the
            // whole event is dropped by the catch below.
            String username = msg.getHeader().getField(new OnBehalfOfCompID()).getValue();
            String marketMember = "";
            TradeCaptureReport.NoSides s1 = new TradeCaptureReport.NoSides();
            msg.getGroup(1, s1);
            String account = s1.getAccount().getValue();
            Side side = Side.BUY;
            String bidOrderId = null;
            if (s1.isSetOrderID()) {
                bidOrderId = s1.getOrderID().getValue();
            }
            // The party count is used as the group index, so the last party entry is read. With
            // three parties, the PartyID of entry 3 becomes marketMember.
            if (s1.isSetNoPartyIDs()) {
                NoPartyIDs noPartyIDs = s1.getNoPartyIDs();
                int parties = noPartyIDs.getValue();
                TradeCaptureReport.NoSides.NoPartyIDs agent = new TradeCaptureReport.NoSides.NoPartyIDs();
                s1.getGroup(parties, agent);
                marketMember = agent.getPartyID().getValue();
            }
            TradeCaptureReport.NoSides s2 = new TradeCaptureReport.NoSides();
            msg.getGroup(2, s2);
            // "*" on the second side marks it as not ours. In that case the first side's account
            // and BUY are kept.
            if (!"*".equals(s2.getAccount().getValue())) {
                account = s2.getAccount().getValue();
                side = Side.SELL;
            }
            // When both sides list parties, the second side's last party overwrites the value
            // taken from the first side.
            if (s2.isSetNoPartyIDs()) {
                NoPartyIDs noPartyIDs = s2.getNoPartyIDs();
                int parties = noPartyIDs.getValue();
                TradeCaptureReport.NoSides.NoPartyIDs agent = new TradeCaptureReport.NoSides.NoPartyIDs();
                s2.getGroup(parties, agent);
                marketMember = agent.getPartyID().getValue();
            }
            String offerOrderId = null;
            if (s2.isSetOrderID()) {
                offerOrderId = s2.getOrderID().getValue();
            }
            TradeCancelConfirmationRequestEvent event = new TradeCancelConfirmationRequestEvent(product.applyPriceScale(msg
                    .getLastPx().getValue()), product.applySizeScale(msg.getLastQty().getValue()), tradeId, account, contract, side,
                    tradeType, bidOrderId, offerOrderId, username, time, marketMember, comment);
            resp.add(event);
        } catch (FieldNotFound found) {
            log.error("", found);
        }
        return resp;
    }

    /**
     * Uses the same two-side rule as the cancel alert, without parties or comment. It adds
     * TradeReportType, which is ACCEPT or DECLINE on this path, to a TradeCancelAnsweredEvent. A
     * missing field yields an empty list with nothing logged.
     */
    private List<GenericEvent> getResponseForTradeCancelConfirmed(TradeCaptureReport msg) {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        try {
            String productId = msg.getSymbol().getValue();
            IProduct product = getProduct(productId);
            String tradeId = msg.getExecID().getValue();
            String contract = msg.getSymbol().getValue();
            Integer tradeType = msg.getTrdType().getValue();
            Integer tradeReportType = msg.getTradeReportType().getValue();
            Date time = msg.getTransactTime().getValue();
            TradeCaptureReport.NoSides s1 = new TradeCaptureReport.NoSides();
            msg.getGroup(1, s1);
            String account = s1.getAccount().getValue();
            Side side = Side.BUY;
            String bidOrderId = null;
            if (s1.isSetOrderID()) {
                bidOrderId = s1.getOrderID().getValue();
            }
            TradeCaptureReport.NoSides s2 = new TradeCaptureReport.NoSides();
            msg.getGroup(2, s2);
            if (!"*".equals(s2.getAccount().getValue())) {
                account = s2.getAccount().getValue();
                side = Side.SELL;
            }
            String offerOrderId = null;
            if (s2.isSetOrderID()) {
                offerOrderId = s2.getOrderID().getValue();
            }
            TradeCancelAnsweredEvent event = new TradeCancelAnsweredEvent(time, tradeType, product.applyPriceScale(msg.getLastPx()
                    .getValue()), product.applySizeScale(msg.getLastQty().getValue()), contract, side, account, tradeId, bidOrderId,
                    offerOrderId, tradeReportType);

            resp.add(event);
        } catch (FieldNotFound found) {
        }
        return resp;
    }

    /**
     * Extracts exactly the fields of the confirmed-cancel handler but emits a
     * TradeCancelTimeoutEvent. Missing fields are again swallowed, returning an empty list.
     */
    private List<GenericEvent> getResponseForTradeCancelTimeout(TradeCaptureReport msg) {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        try {
            String productId = msg.getSymbol().getValue();
            IProduct product = getProduct(productId);
            String tradeId = msg.getExecID().getValue();
            String contract = msg.getSymbol().getValue();
            Integer tradeType = msg.getTrdType().getValue();
            Integer tradeReportType = msg.getTradeReportType().getValue();
            Date time = msg.getTransactTime().getValue();
            TradeCaptureReport.NoSides s1 = new TradeCaptureReport.NoSides();
            msg.getGroup(1, s1);
            String account = s1.getAccount().getValue();
            Side side = Side.BUY;
            String bidOrderId = null;
            if (s1.isSetOrderID()) {
                bidOrderId = s1.getOrderID().getValue();
            }
            TradeCaptureReport.NoSides s2 = new TradeCaptureReport.NoSides();
            msg.getGroup(2, s2);
            if (!"*".equals(s2.getAccount().getValue())) {
                account = s2.getAccount().getValue();
                side = Side.SELL;
            }
            String offerOrderId = null;
            if (s2.isSetOrderID()) {
                offerOrderId = s2.getOrderID().getValue();
            }
            TradeCancelTimeoutEvent event = new TradeCancelTimeoutEvent(time, tradeType, product.applyPriceScale(msg.getLastPx()
                    .getValue()), product.applySizeScale(msg.getLastQty().getValue()), contract, side, account, tradeId, bidOrderId,
                    offerOrderId, tradeReportType);

            resp.add(event);
        } catch (FieldNotFound found) {
        }
        return resp;
    }

    /**
     * True only for TradeReportTransType CANCEL together with TradeReportType ALERT. Getters throw
     * FieldNotFound when either field is absent, and that is turned into false.
     */
    private boolean isTradeCancelConfirmation(TradeCaptureReport msg) {
        try {
            return msg.getTradeReportTransType() != null && msg.getTradeReportType() != null
                    && msg.getTradeReportTransType().getValue() == TradeReportTransType.CANCEL
                    && msg.getTradeReportType().getValue() == TradeReportType.ALERT;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requires CANCEL with ACCEPT or DECLINE, and a TransferReason that is absent or not
     * "Timeout". Keeping timeouts out of this check sends them to the timeout branch.
     */
    private boolean isTradeCancelConfirmed(TradeCaptureReport msg) {
        try {
            return msg.getTradeReportTransType() != null
                    && msg.getTradeReportType() != null
                    && msg.getTradeReportTransType().getValue() == TradeReportTransType.CANCEL
                    && (msg.getTradeReportType().getValue() == TradeReportType.ACCEPT
                            || msg.getTradeReportType().getValue() == TradeReportType.DECLINE)
                    && (!(msg.isSetTransferReason()) || !"Timeout".equals(msg.getTransferReason().getValue()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tests only TransferReason. Because getClientEvents asks this last, it catches a "Timeout"
     * message with any trans type or report type not claimed by the two checks before it.
     */
    private boolean isTradeCancelTimeout(TradeCaptureReport msg) {
        try {
            return msg.isSetTransferReason() && "Timeout".equals(msg.getTransferReason().getValue());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends the message to a handler chosen by the request kind the util reads from the id. The
     * account, user and operations kinds share one handler, and allocation and give-up share
     * another. An id of any other kind yields an empty list.
     */
    private List<GenericEvent> getResponseByTradeRqId(TradeCaptureReport msg) throws FieldNotFound {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        String trdRqId = msg.getTradeRequestID().getValue();
        if (TradeReportRequestIdUtil.getInstance().isIdForTradesByAccount(trdRqId)
                || TradeReportRequestIdUtil.getInstance().isIdForTradesByUser(trdRqId)
                || TradeReportRequestIdUtil.getInstance().isIdForOperations(trdRqId)) {
            getTradesByAccountResponse(msg, resp, msg.getTradeRequestID().getValue());
        } else if (TradeReportRequestIdUtil.getInstance().isIdForQuery(trdRqId)) {
            getTradesHistoryResponseForQry(msg, resp, trdRqId);
        } else if (TradeReportRequestIdUtil.getInstance().isIdForGraph(trdRqId)) {
            getTradesHistoryResponseForGraph(msg, resp, trdRqId);
        } else if (TradeReportRequestIdUtil.getInstance().isIdForAllocation(trdRqId)
                || TradeReportRequestIdUtil.getInstance().isIdForGiveUp(trdRqId)) {
            getAllocationResponse(msg, resp);
        }
        return resp;
    }

    /**
     * Without TrdType no event is produced. Both helpers append to the same resp list and return
     * it.
     */
    private List<GenericEvent> getResponseForTradeType(TradeCaptureReport msg) throws FieldNotFound {
        List<GenericEvent> resp = new ArrayList<GenericEvent>();
        if (msg.isSet(new TrdType())) {
            TrdType trdType = msg.getTrdType();
            if (isBlockTrade(trdType)) {
                resp = getBlockTradeResponse(msg, resp);
            }
            if (isQuotedTrade(trdType)) {
                resp = getQuotedTradeResponse(msg, resp);
            }
        }
        return resp;
    }

    private boolean isBlockTrade(TrdType trdType) {
        return trdType.valueEquals(TrdType.BLOCK_TRADE);
    }

    private boolean isQuotedTrade(TrdType trdType) {
        // Matches TrdType value 1004. Only that value makes an unsolicited report be handled as a
        // quoted trade.
        return trdType.valueEquals(1004);
    }

    /**
     * Handles one report of a multi-message reply for account, user or operations requests. Each
     * report with TotNumTradeReports above zero adds one Quote. The
     * TradesByAccountResponseForQuerysEvent is emitted when LastRptRequested is true and the count
     * equals the total. Example: a total of 3 makes the counts 1, 2 and 3, and the third report,
     * marked last, emits all three quotes.
     */
    private List<GenericEvent> getTradesByAccountResponse(TradeCaptureReport msg, List<GenericEvent> resp, String rqID)
            throws FieldNotFound {
        String symbol = msg.getSymbol().getValue();
        int totalTrades = msg.getTotNumTradeReports().getValue();
        boolean isLast = msg.getLastRptRequested().getValue();

        // The set is fetched even when totalTrades is 0. A last report with a total of 0 then
        // meets the completion test with a count of 0, and an empty set is emitted.
        QuoteSet quoteSet = getQuoteSet(rqID);
        if (totalTrades > 0) {
            String bidAccount = null;
            String offerAccount = null;

            quoteSet.incNoTrades();
            Date date = msg.getTransactTime().getValue();
            BigDecimal qty = msg.getLastQty().getValue();
            BigDecimal px = msg.getLastPx().getValue();
            String bidUser = null;
            String offerUser = null;
            String orderId = null;
            String contraBroker = null;
            boolean enclosure = false;
            int noSides = msg.getNoSides().getValue();
            // Side groups are 1-based. A later side of the same kind overwrites what an earlier
            // one stored.
            for (int i = 1; i <= noSides; i++) {
                TradeCaptureReport.NoSides side = new TradeCaptureReport.NoSides();
                msg.getGroup(i, side);

                TradeCaptureReport.NoSides.NoPartyIDs partyIDs = new TradeCaptureReport.NoSides.NoPartyIDs();

                if (side.getSide().valueEquals(quickfix.field.Side.BUY)) { // BUY SIDE
                    bidAccount = null;
                    // A missing Account is logged and leaves this side's account null, while the
                    // rest of the side is still read.
                    try {
                        bidAccount = side.getAccount().getValue();
                    } catch (Exception e) {
                        log.error("", e);
                    }
                    TradeInputSource tis = new TradeInputSource();
                    // enclosure becomes true when TradeInputSource is "0". Both sides set it, so
                    // the last side that carries the field decides it.
                    if (side.isSet(tis)) {
                        enclosure = "0".equals(side.get(tis).getValue());
                    }
                    try {
                        // Only the first party of the side is examined. Role 37 stores the id as
                        // contraBroker and blanks the user; any other role makes the id the user.
                        // A missing group or field gives an empty user.
                        side.getGroup(1, partyIDs);
                        String id = partyIDs.get(new PartyID()).getValue();
                        if (partyIDs.get(new PartyRole()).getValue() == 37) {
                            contraBroker = id;
                            bidUser = "";
                        } else {
                            bidUser = id;
                        }
                    } catch (FieldNotFound e) {
                        bidUser = "";
                    }

                    // orderId is shared by both sides, so the last side with an OrderID wins.
                    if (side.isSetOrderID()) {
                        orderId = side.getOrderID().getValue();
                    }
                } else if (side.getSide().valueEquals(quickfix.field.Side.SELL)) { // OFFER SIDE
                    offerAccount = null;
                    try {
                        offerAccount = side.getAccount().getValue();
                    } catch (Exception e) {
                        log.error("", e);
                    }

                    TradeInputSource tis = new TradeInputSource();
                    if (side.isSet(tis)) {
                        enclosure = "0".equals(side.get(tis).getValue());
                    }

                    try {
                        side.getGroup(1, partyIDs);
                        String id = partyIDs.get(new PartyID()).getValue();
                        if (partyIDs.get(new PartyRole()).getValue() == 37) {
                            contraBroker = id;
                            offerUser = "";
                        } else {
                            offerUser = id;
                        }
                    } catch (FieldNotFound e) {
                        offerUser = "";
                    }

                    if (side.isSetOrderID()) {
                        orderId = side.getOrderID().getValue();
                    }
                }

            }
            IProduct product = getProduct(symbol);
            // Falls back to a symbol-only Quote when getProduct returns null.
            Quote q = product == null ? new Quote(symbol) : new Quote(product);
            // TrdType is required here. Its absence throws FieldNotFound out of this method after
            // the report was already counted, and getClientEvents logs it.
            q.setTrdType(String.valueOf(msg.getTrdType().getValue()));
            q.setEmptyBidOfferPriceSize();
            // The time is stored twice: as Date.toString() text and as epoch milliseconds.
            q.setLasTimeUpd(date.toString());
            q.setBuySide(bidAccount);
            q.setSellSide(offerAccount);
            q.setBuySideUser(bidUser);
            q.setSellSideUser(offerUser);
            q.setLastTimeUpdated(date.getTime());
            q.setLastPrice(new Price(px));
            q.setLastSize(new Size(qty));
            q.setStatus(Status.READY_TO_TRADE);
            q.setContraBroker(contraBroker);
            q.setOperationStatus(getOperationStatus(msg));
            q.setOrderId(orderId);
            q.setEnclosure(enclosure);

            setOrderingFields(msg, q);
            try {
                // TradeReportType defaults to 0 when it is absent.
                q.setTradeReportType(msg.getTradeReportType() != null ? msg.getTradeReportType().getValue() : 0);
            } catch (FieldNotFound e) {
                q.setTradeReportType(0);
            }

            quoteSet.addQuote(q);
        }

        // Both conditions are needed. A report flagged last that arrives before an earlier report
        // would fail the count test, and the set would wait.
        if (isLast && quoteSet.getNoTrades() == totalTrades) {
            // The set leaves the map before its quotes are read. A later report reusing the same
            // id would start a fresh set.
            packQuoteSet(rqID);
            TradesByAccountResponseForQuerysEvent trdRptEvt = new TradesByAccountResponseForQuerysEvent();
            trdRptEvt.setRId(rqID);
            List<Quote> quoteList = quoteSet.getQuotes();
            trdRptEvt.setQuotesSet(quoteList);
            resp.add(trdRptEvt);
        }
        return resp;
    }

    /**
     * REJECTED is checked first, so a rejected report that is also a CANCEL reports REJECTED.
     * Missing fields simply skip their check, and ACTIVE is the default.
     */
    private OperationStatus getOperationStatus(TradeCaptureReport msg) {
        try {
            if (TrdRptStatus.REJECTED == msg.get(new TrdRptStatus()).getValue()) {
                return OperationStatus.REJECTED;
            }
        } catch (FieldNotFound found) {
        }

        try {
            if (TradeReportTransType.CANCEL == msg.get(new TradeReportTransType()).getValue()) {
                return OperationStatus.CANCELLED;
            }
        } catch (FieldNotFound found) {
        }

        return OperationStatus.ACTIVE;
    }

    /**
     * Accumulates history quotes for a graph request in the same way as the account handler and
     * emits a ProductTradeHistoryResponseEvent. It differs in emitting at once when
     * TotNumTradeReports is 0, whether or not the report is marked last.
     */
    private List<GenericEvent> getTradesHistoryResponseForGraph(TradeCaptureReport msg, List<GenericEvent> resp, String trdRqId)
            throws FieldNotFound {
        if (log.isDebugEnabled()) {
            log.debug("getTradesHistoryResponseForGraph() entered..");
        }

        String symbol = msg.getSymbol().getValue();
        QuoteSet quoteSet = getQuoteSet(trdRqId);
        boolean isLast = msg.getLastRptRequested().getValue();
        int totalTrades = msg.getTotNumTradeReports().getValue();

        if (totalTrades > 0) {
            String bidAccount = null;
            String offerAccount = null;

            quoteSet.incNoTrades();
            Date date = msg.getTransactTime().getValue();
            BigDecimal qty = msg.getLastQty().getValue();
            BigDecimal px = msg.getLastPx().getValue();
            int noSides = msg.getNoSides().getValue();
            for (int i = 1; i <= noSides; i++) {
                TradeCaptureReport.NoSides side = new TradeCaptureReport.NoSides();
                msg.getGroup(i, side);

                if (side.getSide().valueEquals(quickfix.field.Side.BUY)) { // BUY SIDE
                    // Unlike the account handler, a missing Account here throws FieldNotFound out
                    // of the method.
                    bidAccount = side.getAccount().getValue();
                } else if (side.getSide().valueEquals(quickfix.field.Side.SELL)) { // OFFER SIDE
                    offerAccount = side.getAccount().getValue();
                }
            }
            // getProduct's result is passed straight in, with no symbol-only fallback.
            Quote q = new Quote(getProduct(symbol));
            q.setEmptyBidOfferPriceSize();
            q.setLasTimeUpd(date.toString());
            q.setLastTimeUpdated(date.getTime());
            q.setLastPrice(new Price(px));
            q.setLastSize(new Size(qty));
            q.setStatus(Status.READY_TO_TRADE);
            q.setBuySide(bidAccount);
            q.setSellSide(offerAccount);
            // The flag needs SecondaryTrdType to be present and equal to CPX_TYPE; otherwise it is
            // false.
            q.setCpx(msg.isSet(new SecondaryTrdType()) && (msg.getSecondaryTrdType().getValue() == CPX_TYPE));
            quoteSet.addQuote(q);

            setOrderingFields(msg, q);
        }

        // && binds tighter than ||, so this reads as totalTrades == 0 or (isLast and every report
        // counted).
        if (totalTrades == 0 || isLast && quoteSet.getNoTrades() == totalTrades) {
            packQuoteSet(trdRqId);
            ProductTradeHistoryResponseEvent trdRptEvt = new ProductTradeHistoryResponseEvent();
            trdRptEvt.setProductID(symbol);
            trdRptEvt.setReqID(trdRqId);
            trdRptEvt.setQuotesSet(quoteSet.getQuotes());
            resp.add(trdRptEvt);
        }

        return resp;
    }

    /**
     * Same flow as the graph handler, except that the product is resolved once up front, no cpx
     * flag is set, and ordering fields are copied before the quote is added.
     */
    private List<GenericEvent> getTradesHistoryResponseForQry(TradeCaptureReport msg, List<GenericEvent> resp, String trdRqId)
            throws FieldNotFound {
        if (log.isDebugEnabled()) {
            log.debug("getTradesHistoryResponseForQry() entered..");
        }

        String symbol = msg.getSymbol().getValue();
        IProduct prod = getProduct(symbol);

        QuoteSet quoteSet = getQuoteSet(trdRqId);
        boolean isLast = msg.getLastRptRequested().getValue();
        int totalTrades = msg.getTotNumTradeReports().getValue();

        if (totalTrades > 0) {

            String bidAccount = null;
            String offerAccount = null;

            quoteSet.incNoTrades();
            Date date = msg.getTransactTime().getValue();
            BigDecimal qty = msg.getLastQty().getValue();
            BigDecimal px = msg.getLastPx().getValue();
            int noSides = msg.getNoSides().getValue();
            for (int i = 1; i <= noSides; i++) {
                TradeCaptureReport.NoSides side = new TradeCaptureReport.NoSides();
                msg.getGroup(i, side);

                if (side.getSide().valueEquals(quickfix.field.Side.BUY)) { // BUY SIDE
                    bidAccount = side.getAccount().getValue();
                } else if (side.getSide().valueEquals(quickfix.field.Side.SELL)) { // OFFER SIDE
                    offerAccount = side.getAccount().getValue();
                }
            }
            Quote q = new Quote(prod);
            q.setEmptyBidOfferPriceSize();
            q.setLasTimeUpd(date.toString());
            q.setLastTimeUpdated(date.getTime());
            q.setLastPrice(new Price(px));
            q.setLastSize(new Size(qty));
            q.setStatus(Status.READY_TO_TRADE);
            q.setBuySide(bidAccount);
            q.setSellSide(offerAccount);
            setOrderingFields(msg, q);
            quoteSet.addQuote(q);
        }

        if (totalTrades == 0 || isLast && quoteSet.getNoTrades() == totalTrades) {
            packQuoteSet(trdRqId);
            ProductTradeHistoryResponseEvent trdRptEvt = new ProductTradeHistoryResponseEvent();
            trdRptEvt.setProductID(symbol);
            trdRptEvt.setReqID(trdRqId);
            trdRptEvt.setQuotesSet(quoteSet.getQuotes());
            resp.add(trdRptEvt);
        }
        return resp;
    }

    /**
     * Copies TradeReportID, ExecID and SecurityExchange onto the quote only when each is present.
     * An absent field leaves the quote's value untouched.
     */
    private void setOrderingFields(TradeCaptureReport msg, Quote q) throws FieldNotFound {
        if (msg.isSet(new TradeReportID())) {
            q.setTradeReportId(msg.getTradeReportID().getValue());
        }
        if (msg.isSet(new ExecID())) {
            q.setTradeId(msg.getExecID().getValue());
        }

        if (msg.isSet(new SecurityExchange())) {
            q.setSecurityExchange(msg.getSecurityExchange().getValue());
        }
    }

    /**
     * A TradeReportEvent carrying only the request id and the last-message flag. It signals an
     * allocation reply with no trades.
     */
    private TradeReportEvent createEmptyReport(TradeCaptureReport msg) throws FieldNotFound {
        TradeReportEvent report = new TradeReportEvent();
        report.setRequestId(msg.getTradeRequestID().getValue());
        report.setLastMessage(msg.getLastRptRequested().getValue());
        return report;
    }

    /**
     * Emits one TradeReportEvent per allocation or give-up report, with no accumulation across
     * messages. A missing TotNumTradeReports is logged and left at -1, which is treated as
     * non-empty. A total of 0 returns only the empty report.
     */
    private List<GenericEvent> getAllocationResponse(TradeCaptureReport msg, List<GenericEvent> resp) throws FieldNotFound {
        int totNumTradeReports = -1;
        try {
            totNumTradeReports = msg.get(new TotNumTradeReports()).getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }
        if (totNumTradeReports == 0) {
            TradeReportEvent report = createEmptyReport(msg);
            resp.add(report);
            return resp;
        }

        // SecurityExchange, Symbol, LastPx, LastQty, TransactTime, TrdMatchID and
        // SecondaryTradeReportID are all required below. Any one missing throws and drops the
        // message.
        TradeReportEvent report = new TradeReportEvent(msg.getSecurityExchange().getValue());
        String productId = msg.getSymbol().getValue();
        report.setProductId(productId);
        IProduct product = getProduct(productId);

        // Price and size are scaled through the product.
        report.setPrice(product.applyPriceScale(msg.getLastPx().getValue()));
        report.setSize(product.applySizeScale(msg.getLastQty().getValue()));
        report.setTimeInMillis(msg.getTransactTime().getValue().getTime());
        report.setRequestId(msg.getTradeRequestID().getValue());
        report.setLastMessage(msg.getLastRptRequested().getValue());
        report.setTradeId(msg.getTrdMatchID().getValue());
        report.setSecondaryTradeId(msg.getSecondaryTradeReportID().getValue());
        int noSides = msg.getNoSides().getValue();
        for (int i = 1; i <= noSides; i++) {
            TradeCaptureReport.NoSides side = new TradeCaptureReport.NoSides();
            msg.getGroup(i, side);

            if (side.getSide().valueEquals(quickfix.field.Side.BUY)) { // BUY SIDE
                // The account value fills both of the first two SimpleAccount arguments, and each
                // account is typed REGULAR.
                report.setAccountBuy(new SimpleAccount(side.getAccount().getValue(), side.getAccount().getValue(), null,
                        AccountType.REGULAR, ""));
                report.setToConfirmBuy(true);
                // Each side needs an OrderID; an absent one throws FieldNotFound.
                report.setOrderIdBuy(side.getOrderID().getValue());
            } else if (side.getSide().valueEquals(quickfix.field.Side.SELL)) { // OFFER SIDE
                report.setAccountSell(new SimpleAccount(side.getAccount().getValue(), side.getAccount().getValue(), null,
                        AccountType.REGULAR, ""));
                report.setToConfirmSell(true);
                report.setOrderIdSell(side.getOrderID().getValue());
            }

        }
        // Maps TrdType to a one-letter trade type: 1003 gives 'O', 1002 'G', 1001 'A', BLOCK_TRADE
        // 'B', and any other value 'I'.
        if (msg.getTrdType().valueEquals(1003)) {
            report.setTradeType('O');
        } else if (msg.getTrdType().valueEquals(1002)) {
            report.setTradeType('G');
        } else if (msg.getTrdType().valueEquals(1001)) {
            report.setTradeType('A');
        } else if (msg.getTrdType().valueEquals(TrdType.BLOCK_TRADE)) {
            report.setTradeType('B');
        } else {
            report.setTradeType('I');
        }
        resp.add(report);
        return resp;
    }

    /**
     * Reads each field in its own try block, so a missing field is logged and left null or at a
     * default. It then collects the sides into a BTSidesGroup, computes cash volume and picks the
     * event from TradeReportType and ExecType. It returns null only when TradeReportType is
     * absent.
     */
    private List<GenericEvent> getBlockTradeResponse(TradeCaptureReport msg, List<GenericEvent> resp) {
        String user = null;
        try {
            NoRootPartyIDs nroRootParties = new NoRootPartyIDs();
            msg.get(nroRootParties);
            int parties = nroRootParties.getValue();
            // The root party count is used as the index, so the last root party's id becomes the
            // user.
            if (parties > 0) {
                TradeCaptureReport.NoRootPartyIDs group = new TradeCaptureReport.NoRootPartyIDs();
                msg.getGroup(parties, group);

                RootPartyID partyID = new RootPartyID();
                group.get(partyID);
                user = partyID.getValue();
            }
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        String trdMatchId = null;
        try {
            TrdMatchID trdMId = new TrdMatchID();
            msg.get(trdMId);
            trdMatchId = trdMId.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        String tradeRptId = null;
        try {
            TradeReportID trdRptId = new TradeReportID();
            msg.get(trdRptId);
            tradeRptId = trdRptId.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        try {
            TrdType trdType = new TrdType();
            msg.get(trdType);
            trdType.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        BigDecimal size = null;
        try {
            LastQty lastQty = new LastQty();
            msg.get(lastQty);
            size = lastQty.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        BigDecimal price = null;
        try {
            LastPx lastPrice = new LastPx();
            msg.get(lastPrice);
            price = lastPrice.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        String pID = null;
        try {
            Symbol symbol = new Symbol();
            msg.get(symbol);
            pID = symbol.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        BigDecimal conversionFactor;
        BigDecimal contractSize;
        BigDecimal multiplier;

        IProduct prod = getProduct(pID);
        conversionFactor = prod.getPriceConversionFactor();
        contractSize = prod.getPointValueMultiplier();
        multiplier = prod.getMultiplier();

        // Cash volume = price × size × conversion factor × point-value multiplier × multiplier.
        // Example: price 100, size 10 and factors 1, 1 and 5 give 5000.
        BigDecimal cv = price.multiply(size).multiply(conversionFactor).multiply(contractSize).multiply(multiplier);
        Price cashVolume = new Price(cv);
        // The product re-expresses the raw product at its extended price scale.
        cashVolume = prod.newPriceWithExtendedScale(cashVolume);

        try {
            long today = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            String output = formatter.format(today);

            msg.get(new TradeDate(output));
        } catch (FieldNotFound e1) {
            log.error("", e1);
        }

        /***********
         * Sides
         ***********/
        int sidesQty = 0;
        try {
            NoSides nroSides = new NoSides();
            msg.get(nroSides);
            sidesQty = nroSides.getValue();
        } catch (FieldNotFound e2) {
            log.error("", e2);
        }

        // Sized from NoSides, which stays 0 when the count is missing.
        BTSidesGroup btGroup = new BTSidesGroup(sidesQty);

        // Walks the groups from the last down to 1. The decrement sits in finally, so a side
        // missing Side, OrderID or Account is logged and skipped rather than retried forever.
        while (sidesQty > 0) {
            try {
                TradeCaptureReport.NoSides group = new TradeCaptureReport.NoSides();
                msg.getGroup(sidesQty, group);

                quickfix.field.Side sideFld = new quickfix.field.Side();
                group.get(sideFld);
                char side = sideFld.getValue();

                OrderID orderIdFld = new OrderID();
                group.get(orderIdFld);
                String orderId = orderIdFld.getValue();

                Account accountFld = new Account();
                group.get(accountFld);
                String account = accountFld.getValue();

                // Sides other than BUY or SELL are read but never added.
                if (side == quickfix.field.Side.BUY) {
                    btGroup.addBuySide(account, orderId);
                } else if (side == quickfix.field.Side.SELL) {
                    btGroup.addSellSide(account, orderId);
                }
            } catch (FieldNotFound e3) {
                log.error("", e3);
            } finally {
                sidesQty--;
            }
        }

        try {
            PreviouslyReported prevReported = new PreviouslyReported();
            msg.get(prevReported);
        } catch (FieldNotFound e4) {
            log.error("", e4);
        }

        // TradeReportRefID is optional and stays null without logging. It also serves as the
        // client id for order lookup.
        String trdRptRefId = null;
        try {
            TradeReportRefID trdRptRefIdFld = new TradeReportRefID();
            msg.get(trdRptRefIdFld);
            trdRptRefId = trdRptRefIdFld.getValue();
        } catch (FieldNotFound found) {
        }

        String market = "";
        try {
            SecurityExchange securityExchg = new SecurityExchange();
            msg.get(securityExchg);
            market = securityExchg.getValue();
        } catch (FieldNotFound found) {
        }

        // '-' matches none of the ExecType branches below, so a report missing ExecType produces
        // no event unless it is an ALERT.
        char execType = '-';
        try {
            ExecType execTypeFld = new ExecType();
            msg.get(execTypeFld);
            execType = execTypeFld.getValue();
        } catch (FieldNotFound e5) {
            log.error("", e5);
        }

        // The stamp defaults to 0 when TransactTime is absent.
        Long stamp = 0l;
        try {
            TransactTime transactTime = new TransactTime();
            msg.get(transactTime);
            stamp = transactTime.getValue().getTime();
        } catch (FieldNotFound e6) {
            log.error("", e6);
        }

        int tradeReportType = 0;
        try {
            TradeReportType tradeReportTypeFld = new TradeReportType();
            msg.get(tradeReportTypeFld);
            tradeReportType = tradeReportTypeFld.getValue();
        } catch (FieldNotFound e) {
            log.error("El mensaje no se va a procesar, TradeReportType vacio." ,e);
            // The missing TradeReportType abandons the message; the log text says it will not be
            // processed.
            return null;
        }

        // An ALERT always yields a BlockTradeEvent, whatever ExecType is. Otherwise CANCELED
        // applies Out and TRADE applies Confirmed with the computed cash volume. NEW applies
        // Received, and the Out and Received cases pass zero cash volume. Any other ExecType adds
        // nothing.
        if (tradeReportType == TradeReportType.ALERT) {
            resp.add(new BlockTradeEvent(user, btGroup, size, price, pID, trdMatchId, tradeRptId, stamp, trdRptRefId));
        } else if (execType == ExecType.CANCELED) {
            // DEAL CANCELLED
            addMessageWithOrderStatus(resp, user, trdMatchId, tradeRptId, size, price, BigDecimal.ZERO, pID, btGroup, Out
                    .getInstance(), trdRptRefId, market, stamp);
        } else if (execType == ExecType.TRADE) {
            // DEAL CONFIRMED
            addMessageWithOrderStatus(resp, user, trdMatchId, tradeRptId, size, price, cv, pID, btGroup, Confirmed.getInstance(),
                    trdRptRefId, market, stamp);
        } else if (execType == ExecType.NEW) {
            // DEAL NEW
            addMessageWithOrderStatus(resp, user, trdMatchId, tradeRptId, size, price, BigDecimal.ZERO, pID, btGroup, Received
                    .getInstance(), trdRptRefId, market, stamp);
        }
        return resp;
    }

    /**
     * Builds one QuotedTradeReceivedEvent from a quoted trade report. The fields are read
     * independently, so a missing field is logged and left null. Bid and offer accounts default to
     * empty strings.
     */
    private List<GenericEvent> getQuotedTradeResponse(TradeCaptureReport msg, List<GenericEvent> resp) {
        String trdMatchId = null;
        try {
            TrdMatchID trdMId = new TrdMatchID();
            msg.get(trdMId);
            trdMatchId = trdMId.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        String tradeID = null;
        try {
            TradeID tradeIDField = new TradeID();
            msg.get(tradeIDField);
            tradeID = tradeIDField.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        QuoteContribType quoteContribType = null;
        try {
            SecondaryTradeID secondaryTradeIDField = new SecondaryTradeID();
            msg.get(secondaryTradeIDField);
            String quoteTypeStr = secondaryTradeIDField.getValue();
            // The SecondaryTradeID text must be an exact QuoteContribType constant name. valueOf
            // throws IllegalArgumentException otherwise, and that escapes to getClientEvents.
            quoteContribType = QuoteContribType.valueOf(quoteTypeStr);
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        BigDecimal size = null;
        try {
            LastQty lastQty = new LastQty();
            msg.get(lastQty);
            size = lastQty.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        BigDecimal price = null;
        try {
            LastPx lastPrice = new LastPx();
            msg.get(lastPrice);
            price = lastPrice.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        String pID = null;
        try {
            Symbol symbol = new Symbol();
            msg.get(symbol);
            pID = symbol.getValue();
            IProduct product = getProduct(pID);
            // setScale without a rounding mode throws ArithmeticException when digits would be
            // dropped. For example, 1.25 set to one place throws, while 1.2 set to two places
            // becomes 1.20.
            size = size.setScale(product.getSizeDecimalPlaces());
            price = price.setScale(product.getPriceDecimalPlaces());
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        Date transactTimeDate = null;
        try {
            TransactTime transactTime = new TransactTime();
            msg.get(transactTime);
            transactTimeDate = transactTime.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        /***********
         * Sides
         ***********/

        int sidesQty = 0;
        try {
            NoSides nroSides = new NoSides();
            msg.get(nroSides);
            sidesQty = nroSides.getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }

        String bidAccount = "";
        String offerAccount = "";

        // Walks the groups from the last down to 1, so when two sides share a kind, the
        // lower-indexed group is read last and wins. A side with a missing field is logged and
        // skipped.
        while (sidesQty > 0) {
            try {
                TradeCaptureReport.NoSides group = new TradeCaptureReport.NoSides();
                msg.getGroup(sidesQty, group);

                quickfix.field.Side sideFld = new quickfix.field.Side();
                group.get(sideFld);
                char side = sideFld.getValue();

                Account accountFld = new Account();
                group.get(accountFld);
                String account = accountFld.getValue();

                if (side == quickfix.field.Side.BUY) {
                    bidAccount = account;
                } else if (side == quickfix.field.Side.SELL) {
                    offerAccount = account;
                }
            } catch (FieldNotFound e) {
                log.error("", e);
            } finally {
                sidesQty--;
            }
        }

        // size and price are wrapped as they stand. When LastQty, LastPx or Symbol was missing,
        // they were never rescaled.
        QuotedTradeReceivedEvent event = new QuotedTradeReceivedEvent(transactTimeDate, trdMatchId, tradeID, pID, new Size(size),
                new Price(price), bidAccount, offerAccount, quoteContribType);
        resp.add(event);
        return resp;
    }

    /**
     * Emits order events for a block trade. When btGroup reports two sides, one combined event is
     * emitted. Otherwise each side whose hash is non-empty gets its own event. Example: a report
     * listing only a buy side produces exactly one buy-side event.
     */
    private void addMessageWithOrderStatus(List<GenericEvent> resp, String user, String trdMatchId, String tradeRptId,
            BigDecimal size, BigDecimal price, BigDecimal cv, String pID, BTSidesGroup btGroup,
            com.norvidor.client.arch.common.order.status.Status status, String trdRptRefId, String market, Long stamp) {

        if (btGroup.getSides() == 2) {
            sentMsgBTConfirmedForBuyAndSellSide(resp, user, tradeRptId, size, price, cv, pID, btGroup, status, trdRptRefId, market,
                    trdMatchId, stamp);
        } else {
            // Buy Side
            if (!btGroup.getBuySideHash().isEmpty()) {
                sentMsgBTConfirmedForBuySide(resp, user, tradeRptId, size, price, cv, pID, btGroup, status, trdRptRefId, market,
                        trdMatchId, stamp);
            }
            // Sell Side
            if (!btGroup.getSellSideHash().isEmpty()) {
                sentMsgBTConfirmedForSellSide(resp, user, tradeRptId, size, price, cv, pID, btGroup, status, trdRptRefId, market,
                        trdMatchId, stamp);
            }
        }

    }

    /**
     * The stored order is looked up by trdMatchId as the server id, then by trdRptRefId as the
     * client id. If neither is found, a new two-sided BlockTradeOrder is built. Status and stamp
     * are always overwritten. Fill size, average price and cash volume are set only when the
     * status prints as "CONFIRMED", and those casts require a BlockTradeOrder.
     */
    private void sentMsgBTConfirmedForBuyAndSellSide(List<GenericEvent> resp, String user, String tradeRptId, BigDecimal size,
            BigDecimal price, BigDecimal cv, String pID, BTSidesGroup btGroup,
            com.norvidor.client.arch.common.order.status.Status status, String trdRptRefId, String market,
            String trdMatchId, Long stamp) {
        TradeOrder order = null;
        try {
            order = getTradeOrderFor(trdMatchId, trdRptRefId);
        } catch (NoSuchOrderException e) {
            order = createBuySellOrder(user, trdRptRefId, size, price, pID, btGroup, market, trdMatchId);
        }
        order.setStatus(status);
        order.setStamp(stamp);
        if ("CONFIRMED".equals(status.toString())) {
            ((BlockTradeOrder) order).setFilledSize(new Size(size));
            ((BlockTradeOrder) order).setWeightAverageFillsPrice(new Price(price));
            ((BlockTradeOrder) order).setCashVolume(new Price(cv));
        }

        // The event's trade id is the buy side's OrderID entry, even for the combined order.
        String tradeId = btGroup.getBuySideHash().get("OrderID");
        resp.add(new BTOrderConfirmedResponseEvent(order, tradeRptId, trdRptRefId, trdMatchId, false, user, tradeId));

    }

    /**
     * Reads the "AccountID" and "OrderID" entries of both side hashes into a BlockTradeOrder with
     * a side count of 2. Callers pass trdRptRefId into tradeRptId and trdMatchId into serverId.
     * The latter becomes the server order id, so a later report with the same match id finds this
     * order once it is stored.
     */
    private TradeOrder createBuySellOrder(String user, String tradeRptId, BigDecimal sizeBg, BigDecimal priceBg, String pID,
            BTSidesGroup btGroup, String market, String serverId) {

        Hashtable<String, String> sellHash = btGroup.getSellSideHash();
        String sellAccId = sellHash.get("AccountID");
        String sellOrdId = sellHash.get("OrderID");

        Hashtable<String, String> buyHash = btGroup.getBuySideHash();
        String buyAccId = buyHash.get("AccountID");
        String buyOrdId = buyHash.get("OrderID");

        Size size = new Size(sizeBg);
        Price price = new Price(priceBg);
        TradeOrder order = new BlockTradeOrder(pID, tradeRptId, size, price, 2, buyAccId, sellAccId,
                buyOrdId, sellOrdId, market, user);
        order.setServerOrderID(serverId);
        return order;
    }

    /**
     * Sell-only variant of the combined flow. A sell account of "-" sets the order hidden from the
     * order view before status and fills are applied.
     */
    private void sentMsgBTConfirmedForSellSide(List<GenericEvent> resp, String user, String tradeRptId, BigDecimal size,
            BigDecimal price, BigDecimal cv, String pID, BTSidesGroup btGroup,
            com.norvidor.client.arch.common.order.status.Status status, String trdRptRefId, String market,
            String trdMatchId, Long stamp) {
        TradeOrder orderSell = null;
        try {
            orderSell = getTradeOrderFor(trdMatchId, trdRptRefId);
        } catch (NoSuchOrderException e) {
            orderSell = createSellOrder(user, trdRptRefId, size, price, pID, btGroup, market, trdMatchId);
        }

        if ("-".equals(btGroup.getSellSideHash().get("AccountID"))) {
            ((BlockTradeOrder) orderSell).setShowInOrderView(false);
        }

        orderSell.setStatus(status);
        orderSell.setStamp(stamp);
        if ("CONFIRMED".equals(status.toString())) {
            ((BlockTradeOrder) orderSell).setFilledSize(new Size(size));
            ((BlockTradeOrder) orderSell).setWeightAverageFillsPrice(new Price(price));
            ((BlockTradeOrder) orderSell).setCashVolume(new Price(cv));
        }

        // The trade id comes from the sell side's OrderID entry.
        String tradeId = btGroup.getSellSideHash().get("OrderID");
        resp.add(new BTOrderConfirmedResponseEvent(orderSell, tradeRptId, trdRptRefId, trdMatchId, false, user, tradeId));
    }

    /**
     * Buy-only mirror of the sell-side flow: "-" as the buy account hides the order, and the trade
     * id comes from the buy side's OrderID.
     */
    private void sentMsgBTConfirmedForBuySide(List<GenericEvent> resp, String user, String tradeRptId, BigDecimal size,
            BigDecimal price, BigDecimal cv, String pID, BTSidesGroup btGroup,
            com.norvidor.client.arch.common.order.status.Status status, String trdRptRefId, String market,
            String trdMatchId, Long stamp) {
        TradeOrder orderBuy = null;
        try {
            orderBuy = getTradeOrderFor(trdMatchId, trdRptRefId);
        } catch (NoSuchOrderException e) {
            orderBuy = createBuyOrder(user, trdRptRefId, size, price, pID, btGroup, market, trdMatchId);
        }

        if ("-".equals(btGroup.getBuySideHash().get("AccountID"))) {
            ((BlockTradeOrder) orderBuy).setShowInOrderView(false);
        }

        orderBuy.setStatus(status);
        orderBuy.setStamp(stamp);
        if ("CONFIRMED".equals(status.toString())) {
            ((BlockTradeOrder) orderBuy).setFilledSize(new Size(size));
            ((BlockTradeOrder) orderBuy).setWeightAverageFillsPrice(new Price(price));
            ((BlockTradeOrder) orderBuy).setCashVolume(new Price(cv));
        }

        String tradeId = btGroup.getBuySideHash().get("OrderID");
        resp.add(new BTOrderConfirmedResponseEvent(orderBuy, tradeRptId, trdRptRefId, trdMatchId, false, user, tradeId));
    }

    /**
     * Builds a one-sided BlockTradeOrder with the buy account and order id and empty strings for
     * the sell fields.
     */
    private TradeOrder createBuyOrder(String user, String tradeRptId, BigDecimal sizeBg, BigDecimal priceBg, String pID,
            BTSidesGroup btGroup, String market, String serverId) {

        Hashtable<String, String> buyHash = btGroup.getBuySideHash();
        String buyAccId = buyHash.get("AccountID");
        String buyOrdId = buyHash.get("OrderID");

        Size size = new Size(sizeBg);
        Price price = new Price(priceBg);
        TradeOrder order = new BlockTradeOrder(pID, tradeRptId, size, price, 1, buyAccId, "", buyOrdId,
                "", market, user);
        order.setServerOrderID(serverId);
        return order;
    }

    /**
     * Builds a one-sided BlockTradeOrder with the sell account and order id and empty strings for
     * the buy fields.
     */
    private TradeOrder createSellOrder(String user, String tradeRptId, BigDecimal sizeBg, BigDecimal priceBg, String pID,
            BTSidesGroup btGroup, String market, String serverId) {

        Hashtable<String, String> sellHash = btGroup.getSellSideHash();
        String sellAccId = sellHash.get("AccountID");
        String sellOrdId = sellHash.get("OrderID");

        Size size = new Size(sizeBg);
        Price price = new Price(priceBg);
        TradeOrder order = new BlockTradeOrder(pID, tradeRptId, size, price, 1, "", sellAccId, "",
                sellOrdId, market, user);
        order.setServerOrderID(serverId);
        return order;
    }

    /**
     * The server id is tried first. Only if that lookup throws is the client id tried, and a
     * NoSuchOrderException from it reaches the caller, which then builds a new order.
     */
    private TradeOrder getTradeOrderFor(String serverId, String clientId) throws NoSuchOrderException {

        try {
            return getStoredTradeOrderByServerID(serverId);
        } catch (NoSuchOrderException e) {
            return getStoredTradeOrderByClientID(clientId);
        }
    }

    /**
     * Synchronized on the handler instance. A ServiceException from fetching the service or from
     * the lookup is rethrown as NoSuchOrderException carrying the client id.
     */
    protected synchronized TradeOrder getStoredTradeOrderByClientID(String clientId) throws NoSuchOrderException {
        TradeOrder order = null;
        try {
            OrderService oService = ServiceManager.getInstance().getService(OrderManager.class);
            order = oService.getOrderByClOrdId(clientId);
            return order;
        } catch (ServiceException e) {
            throw new NoSuchOrderException(clientId);
        }
    }

    /**
     * Looks the order up among cancellable orders by server order id. A ServiceException becomes
     * NoSuchOrderException carrying the server id, which sends getTradeOrderFor on to the
     * client-id lookup.
     */
    protected synchronized TradeOrder getStoredTradeOrderByServerID(String serverId) throws NoSuchOrderException {
        TradeOrder order = null;
        try {
            OrderService oService = ServiceManager.getInstance().getService(OrderManager.class);
            order = oService.getCancellableOrdersByServerOrderId(serverId);
            return order;
        } catch (ServiceException e) {
            throw new NoSuchOrderException(serverId);
        }
    }

}
