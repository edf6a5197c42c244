/*
 * Carries realtime position data for an account in one of two forms: a map of positions keyed by
 * string, or a single position entry. Each constructor fills only its own form. The other getter
 * therefore returns null unless a setter is called later.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.events.GenericEvent;

import java.util.concurrent.ConcurrentHashMap;

public class PositionReportRealTimeInternalEvent extends GenericEvent {

    /**
     * Package-private, and left null when the single-entry constructor is used.
     */
    ConcurrentHashMap<String, RealtimePositionData> positionForPId = null;

    private String accId = null;
    private RealtimePositionData positionData = null;

    public PositionReportRealTimeInternalEvent(String accId, ConcurrentHashMap<String, RealtimePositionData> positions) {
        this.positionForPId = positions;
        this.accId = accId;
    }

    public PositionReportRealTimeInternalEvent(String accId, RealtimePositionData positionData) {
        this.positionData = positionData;
        this.accId = accId;
    }

    public ConcurrentHashMap<String, RealtimePositionData> getPositions() {
        return this.positionForPId;
    }

    public void setPositions(ConcurrentHashMap<String, RealtimePositionData> positions) {
        this.positionForPId = positions;
    }

    public String getAccId() {
        return this.accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public RealtimePositionData getPositionData() {
        return this.positionData;
    }

    public void setPositionData(RealtimePositionData positionData) {
        this.positionData = positionData;
    }
}
