/*
 * Carries a list of position data for an account together with an rId, and records a segment id on
 * the base event. The list is stored by reference and has no setter.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.position.PositionData;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class PositionReportResponseEvent extends GenericEvent {

    private List<PositionData> positions;
    private String accountId;
    private String rId;

    public PositionReportResponseEvent(String rId, String accId, List<PositionData> positions, String segmentId) {
        this.positions = positions;
        this.accountId = accId;
        this.rId = rId;
        // The segment id is kept by the GenericEvent base through its setter, not in a field of
        // this class.
        setSegmentId(segmentId);
    }

    public List<PositionData> getPositions() {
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
