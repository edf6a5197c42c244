/*
 * Keeps one shared record of request counters and of the FIX responses still awaited. Counters
 * hand out rising ids for messages, snapshot requests and order mass status requests. Sets hold
 * the snapshot and execution report ids still pending, and a map tracks order status replies per
 * request. Snapshot ids are only recorded while setDoRecord(true) is in force. Collections are
 * handed out live, so callers share this state rather than copies.
 */
package com.norvidor.client.communications.fix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FixMessageResponseManager {

    /**
     * Created at class load and returned by getInstance, though the package-private constructor
     * still lets code in this package build other instances.
     */
    private static FixMessageResponseManager singleton = new FixMessageResponseManager();

    /**
     * The counters start at zero and pre-increment, so the first id each one hands out is 1.
     */
    private final AtomicLong snaphotRequestId = new AtomicLong();
    private final AtomicLong orderMassStatusRequestId = new AtomicLong();
    private final AtomicLong messageId = new AtomicLong();
    /**
     * The getter returns this synchronized list itself, so iterating it needs a synchronized block
     * on the list.
     */
    private final List<OMessage> messageResponseExpected = Collections.synchronizedList(new ArrayList<OMessage>());
    // ids of the product snapshots still awaited
    private final Set<String> snaphotResponseAwaited = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> erAwaited = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean doRecord = false;
    private volatile AtomicBoolean allOrdersReceived = new AtomicBoolean(false);

    public static enum ResponseStatus {
        InProgress, Empty, Done, Error
    };

    public static final class OrderStatusResponse {

        private final AtomicInteger received = new AtomicInteger(0);
        private final AtomicBoolean done = new AtomicBoolean(false);
        
        public int add() {
            return received.incrementAndGet();
        }
        
        public int getCount() {
            return received.get();
        }
        
        /**
         * Returns the old value, so only the first caller gets false and can act on completion.
         */
        public boolean setDone() {
            return done.getAndSet(true);
        }
        
        public boolean isDone() {
            return done.get();
        }
        
    }

    private final Map<String, OrderStatusResponse> orderStatusResponses = new ConcurrentHashMap<>();
    
    /**
     * Replaces any entry for the same reqId, which restarts its count at zero and clears its done
     * flag.
     */
    public OrderStatusResponse addOrderStatusResponse(String reqId) {
        OrderStatusResponse response = new OrderStatusResponse();
        orderStatusResponses.put(reqId, response);
        return response;
    }
    
    public OrderStatusResponse getOrderStatusResponse(String reqId) {
        return orderStatusResponses.get(reqId);
    }
    
    /**
     * Also true when nothing is tracked, because allMatch on an empty stream is true.
     */
    public boolean allOrderStatusResponsesClosed() {
        return orderStatusResponses.values().stream().allMatch(OrderStatusResponse::isDone);
    }



    public static FixMessageResponseManager getInstance() {
        return singleton;
    }

    FixMessageResponseManager() {


    }

    public String getNextMessageId() {
        return Long.toString(messageId.incrementAndGet());
    }

    public List<OMessage> getMessageResponseExpected() {
        return messageResponseExpected;
    }

    public long getNextOrderMassStatusRequestId() {
        return orderMassStatusRequestId.incrementAndGet();
    }

    public long getNextSnaphotRequestId() {
        return snaphotRequestId.incrementAndGet();
    }

    public Set<String> getSnaphotResponseAwaited() {
        return snaphotResponseAwaited;
    }

    public void addSnaphotResponseAwaited(String reqID) {
        // With recording off, add and remove both do nothing and the set keeps its contents.
        if (isDoingRecord()) {
            snaphotResponseAwaited.add(reqID);
        }
    }

    public void removeSnaphotResponseAwaited(String reqID) {
        if (isDoingRecord()) {
            snaphotResponseAwaited.remove(reqID);
        }
    }

    public void addERWaited(String reqID) {
        erAwaited.add(reqID);
    }

    public void removeERWaited(String reqID) {
        erAwaited.remove(reqID);
    }

    public boolean isDoingRecord() {
        return doRecord;
    }

    public void setDoRecord(boolean doRecord) {
        this.doRecord = doRecord;
    }

    public void resetAllOrdersReceived() {
        allOrdersReceived.set(false);
    }

    /**
     * Returns the prior value, so a caller can tell whether it was the one that made the change.
     */
    public boolean setAllOrdersReceived(boolean value) {
        return allOrdersReceived.getAndSet(value);
    }

    public boolean areAllOrdersReceived() {
        return allOrdersReceived.get();
    }

    public boolean isERWaited(String id) {
        return erAwaited.contains(id);
    }

    public boolean existERWaited() {
        return !erAwaited.isEmpty();
    }
}
