/*
 * Holds market status data per segment and tracks which segments have been processed, coordinating
 * threads through two one-shot latches and one lock. loadSegmentList fills the map and opens
 * segmentListLoaded, and updateSegmentStatusData waits on that latch before replacing stored data.
 * markSegmentAsProcessed records segments and opens allSegmentsProcessed once the processed count
 * equals the loaded count. awaitAllSegmentsProcessed blocks on that latch and, only if every
 * segment was processed, builds the id and display-name lookups.
 */
package com.norvidor.client.services.products.manager;

import com.norvidor.client.arch.common.MarketStatus;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.services.connection.manager.MarketSegmentStatusData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentProcessing {

    private static final Log log = LogFactory.getLog(SegmentProcessing.class);

    /**
     * A synchronized LinkedHashMap, so getSegments returns segments in load order; its size is the
     * count that processing must reach.
     */
    private final Map<Segment, MarketSegmentStatusData> marketSegmentStatusDataMap;

    /**
     * A plain HashSet, read and written only while holding segmentProcessingLock.
     */
    private final Set<Segment> processedMarketSegments;

    /**
     * Opened once every loaded segment is processed; a CountDownLatch cannot be reset, so
     * allSegmentsAreProcessed stays true from then on.
     */
    private CountDownLatch allSegmentsProcessed;
    private final Object segmentProcessingLock;
    /**
     * Opened by the first loadSegmentList call; counting down an open latch does nothing, so later
     * loads change only the map.
     */
    private CountDownLatch segmentListLoaded;

    /**
     * Both lookups stay empty until initSegmentCache runs, so until then only ALL_SEGMENTS can be
     * resolved.
     */
    private Map<String, Segment> idToSegment = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Segment> displayNameToSegment = Collections.synchronizedMap(new HashMap<>());

    public SegmentProcessing() {
        this.marketSegmentStatusDataMap = Collections.synchronizedMap(new LinkedHashMap<>());
        this.processedMarketSegments = new HashSet<>();
        this.allSegmentsProcessed = new CountDownLatch(1);
        this.segmentListLoaded = new CountDownLatch(1);
        this.segmentProcessingLock = new Object();
    }

    public static SegmentProcessing instance() {
        return SingletonRegistry.getSingleton(SegmentProcessing.class);
    }

    public List<Segment> getSegments() {
        return new ArrayList<>(marketSegmentStatusDataMap.keySet());
    }

    /**
     * The stored segment, not the argument, goes into the set, and repeat calls for one segment do
     * not raise the count. For example, with three segments loaded, the third distinct call logs
     * 3/3 and opens the latch. Before any load the map is empty, so each call only logs a warning.
     */
    public void markSegmentAsProcessed(Segment segment) {
        synchronized (segmentProcessingLock) {
            MarketSegmentStatusData segmentData = marketSegmentStatusDataMap.get(segment);
            if (segmentData == null) {
                log.warn("SL processing - unexpected SL segment " + segment.toFullString());
                return;
            }
            processedMarketSegments.add(segmentData.getSegment());
            log.info("SL processing - Processed Segment " + segment.toFullString() + " (" + processedMarketSegments.size() + "/" + marketSegmentStatusDataMap.size() + ")");
            if (processedMarketSegments.size() == marketSegmentStatusDataMap.size()) {
                allSegmentsProcessed.countDown();
                log.debug("SL processing - LATCH OPEN");
            }
        }
    }

    public boolean allSegmentsAreProcessed() {
        return allSegmentsProcessed.getCount() == 0;
    }

    /**
     * The timed await's result is not used; the count comparison afterwards tells completion from
     * timeout, and after a timeout the missing segments are logged and the lookups stay empty.
     */
    private void awaitAllSegmentsProcessed(long time, TimeUnit units) {
        try {
            log.info("SL processing - latch count: " + allSegmentsProcessed.getCount());
            allSegmentsProcessed.await(time, units);
            log.info("SL processing - passed latch");

            synchronized (segmentProcessingLock) {
                if (processedMarketSegments.size() < marketSegmentStatusDataMap.size()) {
                    log.warn("SL processing - unprocessed segments " + getUnprocessedSegmentList());
                }
                else {
                    initSegmentCache();
                }
            }
        } catch (InterruptedException e) {
            log.error("", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A later segment with the same id or display name replaces an earlier one.
     */
    private void initSegmentCache() {
        getSegments().forEach(segment -> {
            idToSegment.put(segment.getId(), segment);
            displayNameToSegment.put(segment.getDisplayName(), segment);
        });
    }

    /**
     * Falls back to the ALL_SEGMENTS constant when the cache has no entry; a null id missing from
     * the cache throws NullPointerException at contentEquals.
     */
    public Segment getSegmentFromId(String id) {
        Segment segment = idToSegment.get(id);
        if (segment == null && Segment.ALL_SEGMENTS.getId().contentEquals(id)) {
            segment = Segment.ALL_SEGMENTS;
        }
        return segment;
    }

    /**
     * The name is trimmed for both the cache lookup and the ALL_SEGMENTS comparison, so " Foo "
     * finds a segment named "Foo"; a null name throws NullPointerException.
     */
    public Segment getSegmentFromDisplayName(String displayName) {
        Segment segment = displayNameToSegment.get(displayName.trim());
        if (segment == null && Segment.ALL_SEGMENTS.getDisplayName().contentEquals(displayName.trim())) {
            segment = Segment.ALL_SEGMENTS;
        }
        return segment;
    }

    public void awaitAllSegmentsProcessed() {
        awaitAllSegmentsProcessed(10, TimeUnit.MINUTES);
    }

    private Set<Segment> getUnprocessedSegmentList() {
        Set<Segment> unprocessed = new HashSet<>();
        for (MarketSegmentStatusData data : marketSegmentStatusDataMap.values()) {
            if (!processedMarketSegments.contains(data.getSegment())) {
                unprocessed.add(data.getSegment());
            }
        }
        return unprocessed;
    }

    public MarketSegmentStatusData getMarketSegmentStatusDataFor(Segment segment) {
        return marketSegmentStatusDataMap.get(segment);
    }

    /**
     * A segment listed twice keeps its last entry. An empty list still opens segmentListLoaded but
     * leaves the map empty, so markSegmentAsProcessed then rejects every segment.
     */
    public void loadSegmentList(List<MarketSegmentStatusData> segmentList) {
        synchronized (segmentProcessingLock) {
            for (MarketSegmentStatusData segmentData : segmentList) {
                marketSegmentStatusDataMap.put(segmentData.getSegment(), segmentData);
                log.info("Loaded segment data for : " + segmentData.getSegment().toFullString() + " = " + segmentData.getStatus());
            }
            segmentListLoaded.countDown();
        }
    }

    /**
     * Waits at most five minutes and continues either way; after a timeout the caller's
     * containsKey check rejects segments that were never loaded.
     */
    private void awaitSegmentListLoaded() {
        try {
            log.info("Waiting until the segment list is loaded..");
            segmentListLoaded.await(5, TimeUnit.MINUTES);
            log.info("..Segment list now loaded.");
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    public void updateSegmentStatusData(MarketSegmentStatusData segmentStatusData) {
        awaitSegmentListLoaded();

        synchronized (segmentProcessingLock) {
            // Unknown status never overwrites stored data, and unloaded segments are dropped
            // rather than added, so updates cannot change the number of segments processing must
            // reach.
            if (segmentStatusData.getStatus() == MarketStatus.Unknown || !marketSegmentStatusDataMap.containsKey(segmentStatusData.getSegment())) {
                log.info("Ignoring " + segmentStatusData);
                return;
            }

            marketSegmentStatusDataMap.put(segmentStatusData.getSegment(), segmentStatusData);
            log.info("updated segment data for : " + segmentStatusData.getSegment().toFullString() + " = " + segmentStatusData.getStatus());
        }
    }
}
