/*
 * Carries realtime position data for an account together with an rId, and records a segment id and
 * an event id on the base event.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class RealtimePositionReportResponseEvent extends GenericEvent {

    private List<RealtimePositionData> positions;
    private String accountId;
    private String rId;

    public RealtimePositionReportResponseEvent(String rId, String accId,
                                               List<RealtimePositionData> positions, String segmentID, int seqNum) {
        this.positions = positions;
        this.accountId = accId;
        this.rId = rId;
        setSegmentId(segmentID);
        // The sequence number is stored through the base event's setter in its decimal string
        // form; for example, 7 becomes "7".
        setEventId("" + seqNum);
    }

    public List<RealtimePositionData> getPositions() {
        return positions;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getRId() {
        return rId;
    }

    public void setRId(String id) {
        rId = id;
    }
}
