/*
 * Logs and times order, market-data and position-report traffic as it moves from incoming FIX
 * messages through queueing, processing and rendering in views, with each step gated by flags read
 * from the base Profiler. An order's arrival time is stored under its ClOrdID. The inserted and
 * extracted stages each remove that stamp, compare the elapsed time with a limit, and store the
 * current time again, so each check measures only the most recent hop; orderUpdateProcessed
 * removes the stamp for good. Render stamps are keyed by id plus view id, so each view is timed on
 * its own between the Rendered and RenderedDone calls. Delay warnings are written only when the
 * oasis.testviews system property is true.
 */
package com.norvidor.client.profiling;

import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.services.products.manager.ProductPropertyChange;
import com.norvidor.client.util.profiling.Profiler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgSeqNum;
import quickfix.field.OrdStatus;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.PositionReport;
import quickfix.fix50.RequestForPositions;

public class ExchangeProfiler extends Profiler {
    private static final Log log = LogFactory.getLog(ExchangeProfiler.class);
    /**
     * Start time of an order render, under key(clOrdID, viewId); orderUpdateRendered puts it and
     * orderUpdateRenderedDone removes it. The concurrent maps let stamps be put and removed from
     * different threads without external locking.
     */
    private final Map<String, Long> renderTimes = new ConcurrentHashMap<String, Long>();
    /**
     * Start time of a market-data render, under key(eventId, viewId); marketDataRendered puts it
     * and marketDataRenderedDone removes it.
     */
    private final Map<String, Long> renderTimesMD = new ConcurrentHashMap<String, Long>();
    /**
     * Time of the latest tracked stage for each ClOrdID; each stage replaces the value, and
     * orderUpdateProcessed removes the entry.
     */
    private final Map<String, Long> receivedTimes = new ConcurrentHashMap<String, Long>();
    /**
     * Arrival time of each snapshot, keyed by its MsgSeqNum as a decimal string; snapshotProcessed
     * looks it up by its id argument, so the caller must pass that same string for a match.
     */
    private final Map<String, Long> receivedTimesMD = new ConcurrentHashMap<String, Long>();

    /**
     * Read once at construction; Boolean.getBoolean is true only when the property equals "true",
     * ignoring case. When it is false, the timing maps are still filled but no delay warning is
     * written.
     */
    private final boolean testViewsOn = Boolean.getBoolean("oasis.testviews");

    @Override
    public void orderRequested(final String clOrdID, Status orderStatus) {
        if (!isStarted()) return;
        log.info("orderRequested : " + clOrdID);
    }

    @Override
    public void messageSent(final Message message) {
        if (isStarted()) {
            try {
                if (message instanceof NewOrderSingle) {
                    NewOrderSingle msg = (NewOrderSingle) message;
                    String clOrdID = msg.getClOrdID().getValue();
                    log.info("orderSent : " + clOrdID);
                }
            } catch (FieldNotFound e) {
                log.error("", e);
            }
        }
        // Position-request logging depends on its own flag, not on isStarted, so it can run while
        // the profiler is stopped.
        if (isTracePositionReport()) {
            try {
                if (message instanceof RequestForPositions) {
                    RequestForPositions msg = (RequestForPositions) message;
                    char requestType = msg.getSubscriptionRequestType().getValue();
                    String symbol = msg.getSymbol().getValue();
                    // Only SNAPSHOT_PLUS_UPDATES is labelled "sub"; any other request type is
                    // logged as "unsub".
                    log.info("positionRequest(" + (requestType == SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES ? "sub) : " : "unsub) : ") + symbol);
                }
            } catch (FieldNotFound e) {
                log.error("", e);
            }
        }
    }

    @Override
    public void orderUpdateProcessed(final String clOrdID, String orderStatus) {
        log.debug("***** orderUpdateProcessed BASE: " + clOrdID + ", " + orderStatus);
        // The stamp is removed whenever either flag is on, so a finished order does not stay in
        // the map; the elapsed time is only reported as a warning.
        if (isStarted() || isTrackDelaysOrder()) {
            Long time = receivedTimes.remove(clOrdID);
            if (time == null) {
                log.debug("No time registered for " + clOrdID);
            } else {
                final long elapsed = System.currentTimeMillis() - time;
                // Example: a stamp of 1000 ms, the current time at 1250 and a limit of 200 give an
                // elapsed time of 250, which is at least the limit, so a warning is written.
                if (testViewsOn && (elapsed >= getDelaysOrderLimit())) {
                    log.warn("---> orderUpdateProcessing(" + clOrdID + ") = " + elapsed);
                }
            }
        }
        if (isStarted()) log.info("orderUpdateProcessed : " + clOrdID + ", " + orderStatus);
    }

    @Override
    public void orderUpdateInserted(final Message message, int depth) {
        String id = null;
        OrdStatus status = null;
        if (isStarted() || isTrackDelaysOrder()) {
            try {
                // Callers must pass an ExecutionReport; any other type throws ClassCastException,
                // which is not caught here.
                ExecutionReport msg = (ExecutionReport) message;
                id = msg.getClOrdID().getValue();
                status = msg.getOrdStatus();
                Long time = receivedTimes.remove(id);
                if (time == null) {
                    log.debug("No time registered for " + id);
                } else {
                    final long now = System.currentTimeMillis();
                    final long elapsed = now - time;
                    if (testViewsOn && (elapsed >= getDelaysOrderLimit())) {
                        log.warn("---> orderUpdateInserting(" + id + ") = " + elapsed);
                    }
                    // Re-stamps with the current time so the next stage measures from this one.
                    // This happens only when a stamp already existed, so an order that was never
                    // received while tracking stays untracked.
                    receivedTimes.put(id, now);
                }
            } catch (FieldNotFound e) {
                log.error("", e);
            }
        }
        // id and status stay null if neither flag was on or a field was missing, and "null" is
        // then printed.
        if (isStarted())
            log.info("orderUpdateInserted : " + id + ", " + status + " (depth=" + depth + ")");
    }

    @Override
    public void orderUpdateExtracted(final Message message) {
        String id = null;
        OrdStatus status = null;
        if (isStarted() || isTrackDelaysOrder()) {
            try {
                ExecutionReport msg = (ExecutionReport) message;
                id = msg.getClOrdID().getValue();
                status = msg.getOrdStatus();
                Long time = receivedTimes.remove(id);
                if (time == null) {
                    log.debug("No time registered for " + id);
                } else {
                    final long now = System.currentTimeMillis();
                    final long elapsed = now - time;
                    if (testViewsOn && (elapsed >= getDelaysOrderLimit())) {
                        log.warn("---> orderUpdateExtracting(" + id + ") = " + elapsed);
                    }
                    receivedTimes.put(id, now);
                }
            } catch (FieldNotFound e) {
                log.error("", e);
            }
        }
        if (isStarted()) log.info("orderUpdateExtracted : " + id + ", " + status);
    }


    /**
     * Display form "(view/id)" for log lines; key() below builds the map key with the parts in the
     * opposite order.
     */
    private String printKey(final String clOrdID, final String viewId) {
        return "(" + viewId + "/" + clOrdID + ")";
    }

    /**
     * Example: order "A1" in view "3" gives "A1_3", so the same order in different views gets
     * separate entries.
     */
    private String key(final String id, final String viewId) {
        return id + "_" + viewId;
    }

    @Override
    public void orderUpdateRendered(final String clOrdID, final String viewId) {
        log.debug("***** orderUpdateRended BASE: " + printKey(clOrdID, viewId));
        // A second Rendered call for the same order and view before RenderedDone overwrites the
        // earlier start time.
        if (isTrackDelaysOrder()) renderTimes.put(key(clOrdID, viewId), System.currentTimeMillis());
        if (isStarted()) log.info("orderUpdateRendered : " + clOrdID + ", view #" + viewId);
    }

    @Override
    public void orderUpdateRenderedDone(final String clOrdID, final String viewId) {
        log.debug("orderUpdateRenderedDone BASE " + key(clOrdID, viewId));
        if (isTrackDelaysOrder()) {
            final Long time = renderTimes.remove(key(clOrdID, viewId));
            if (time == null) {
                log.debug("No time registered for " + key(clOrdID, viewId));
            } else {
                final long delay = System.currentTimeMillis() - time;
                if (testViewsOn && (delay >= getDelaysOrderRenderLimit())) {
                    log.warn("---> orderUpdateRendering" + printKey(clOrdID, viewId) + " = " + delay);
                }
            }
        }
        if (isStarted()) log.info("orderUpdateRenderedDone : " + clOrdID + ", view #" + viewId);
    }

    @Override
    public void orderUpdateReceived(final Message message) {
        log.debug("***** orderUpdateReceived BASE");
        String id = null;
        OrdStatus status = null;
        // The fields are read when either flag is on, but only delay tracking stores a stamp.
        if (isTrackDelaysOrder() || isStarted()) {
            try {
                ExecutionReport msg = (ExecutionReport) message;
                id = msg.getClOrdID().getValue();
                status = msg.getOrdStatus();
            } catch (FieldNotFound e) {
                log.error("", e);
            }
        }
        if (isTrackDelaysOrder()) {
            // A missing ClOrdID leaves id null, so no stamp is stored and the later stages log "No
            // time registered".
            if (id != null) receivedTimes.put(id, System.currentTimeMillis());
            log.debug("---> orderUpdateReceived (tracking): " + id + ", " + status);
        }
        // A missing OrdStatus suppresses this info line even when the profiler is started.
        if (isStarted() && status != null) log.info("orderUpdateReceived : " + id + ", " + status);
    }

    @Override
    public void snapshotReceived(final Message message) {
        log.debug("***** snapshotReceived BASE");
        String symbol = null;
        Integer seqNum = null;
        // The symbol and sequence number are read when either flag is on; the cast requires a
        // MarketDataSnapshotFullRefresh.
        if (isTraceMarketData() || isTrackDelaysMarketData()) {
            try {
                MarketDataSnapshotFullRefresh msg = (MarketDataSnapshotFullRefresh) message;
                symbol = msg.get(new Symbol()).getValue();
                seqNum = message.getHeader().getField(new MsgSeqNum()).getValue();
            } catch (FieldNotFound e) {
                log.error("", e);
            }
        }
        if (isTrackDelaysMarketData()) {
            // Sequence number 42 is stored under "42", which is the id snapshotProcessed must
            // receive.
            if (seqNum != null) receivedTimesMD.put("" + seqNum, System.currentTimeMillis());
            log.debug("---> snapshotReceived (tracking): " + seqNum + ", " + symbol);
        }
        if (isTraceMarketData())
            log.info("snapshotReceived : " + symbol + ", " + seqNum);
    }

    @Override
    public void positionReportReceived(Message message) {
        if (!isTracePositionReport()) return;
        try {
            PositionReport msg = (PositionReport) message;
            final String symbol = msg.get(new Symbol()).getValue();
            final int seqNum = message.getHeader().getField(new MsgSeqNum()).getValue();
            log.info("positionReportReceived : " + symbol + ", " + seqNum);
        } catch (FieldNotFound e) {
            log.error("", e);
        }
    }

    @Override
    public void snapshotProcessed(final String symbol, final String id) {
        log.debug("***** snapshotProcessed BASE: " + id + ", " + symbol);
        // The entry is removed under either flag, so each snapshot is timed at most once.
        if (isTraceMarketData() || isTrackDelaysMarketData()) {
            final Long time = receivedTimesMD.remove(id);
            if (time == null) {
                log.debug("No MD time registered for " + id);
                // This early return also skips the info line below, so a snapshot with no stamp is
                // not traced as processed.
                return;
            }
            final long elapsed = System.currentTimeMillis() - time;
            if (testViewsOn && (elapsed >= getDelaysMarketDataLimit())) {
                log.warn("---> snapshotProcessing(" + id + ") = " + elapsed);
            }
        }
        if (isTraceMarketData())
            log.info("snapshotProcessed : " + symbol + ", " + id);
    }

    @Override
    public void positionReportProcessed(final String symbol, final String eventId) {
        if (!isTracePositionReport()) return;
        log.info("positionReportProcessed : " + symbol + ", " + eventId);
    }

    @Override
    public void snapshotRendered(final String symbol, final ProductPropertiesChangedEvent event, final String viewId) {
        if (!isTraceMarketData()) return;
        // Events without an id are not logged at all.
        if (event.getEventId() == null) return;
        String logMessage = "snapshotRendered : " + symbol + ", " + event.getEventId() + ", view #" + viewId;
        String message = "";
        // Only changed properties are appended, each as name=old/new followed by a comma; for
        // example, a bid moving from 1.2 to 1.3 adds "bid=1.2/1.3,". The list follows the view id
        // with no separator.
        for (ProductPropertyChange change : event.getChangeSet().getChanges()) {
            final Object newValue = change.getNewValue();
            final Object oldValue = change.getOldValue();
            if (equals(newValue, oldValue))
                continue;
            message += change.getPropName() + "=" + oldValue + "/" + newValue + ",";
        }
        logMessage += message;
        log.info(logMessage);
    }

    @Override
    public void marketDataRendered(final String symbol, final String eventId, final String viewId) {
        log.debug("marketDataRendered BASE : " + symbol + ", " + eventId + ", #" + viewId);
        if (isTrackDelaysMarketData()) renderTimesMD.put(key(eventId, viewId), System.currentTimeMillis());
        if (isTraceMarketData())
            log.info("marketDataRendered : " + symbol + ", " + eventId + ", #" + viewId);
    }

    @Override
    public void marketDataRenderedDone(final String symbol, final String eventId, final String viewId) {
        log.debug("***** marketDataRenderedDone BASE: " + eventId + ", " + symbol + ", " + viewId);
        if (isTraceMarketData() || isTrackDelaysMarketData()) {
            // As in snapshotProcessed, a missing stamp returns early and skips the trace line
            // below.
            final Long time = renderTimesMD.remove(key(eventId, viewId));
            if (time == null) {
                log.debug("No MD time registered for " + eventId);
                return;
            }
            final long elapsed = System.currentTimeMillis() - time;
            if (testViewsOn && (elapsed >= getDelaysMarketDataRenderLimit())) {
                log.warn("---> marketDataRendering(" + viewId + "/" + symbol + "_" + eventId + ") = " + elapsed);
            }
        }
        // Completion is logged with the same "marketDataRendered" label as the start.
        if (isTraceMarketData())
            log.info("marketDataRendered : " + symbol + ", " + eventId + ", #" + viewId);
    }

    @Override
    public void positionReportRendered(final String symbol, final String eventId, final String viewId) {
        if (!isTracePositionReport()) return;
        log.info("positionReportRendered : " + symbol + ", " + eventId + ", #" + viewId);
    }

    /**
     * Null-aware equality used to skip unchanged properties. When exactly one value is null the
     * XOR is true, so the method returns false; when both are null it returns true; otherwise it
     * defers to v1.equals.
     */
    boolean equals(final Object v1, final Object v2) {
        if ((v1 == null) || (v2 == null)) return !((v1 == null) ^ (v2 == null));
        return v1.equals(v2);
    }
}
