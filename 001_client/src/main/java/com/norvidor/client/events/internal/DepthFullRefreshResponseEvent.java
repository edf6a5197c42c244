/*
 * Deprecated event carrying a table of DepthChangeUnit entries keyed by string, with the market
 * stored as the segment id.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.util.DepthChangeUnit;

import java.util.Hashtable;

@Deprecated
public class DepthFullRefreshResponseEvent extends GenericEvent {

    private static final long serialVersionUID = -1467572619157067116L;
	private Hashtable<String, DepthChangeUnit> changes;
	
	public DepthFullRefreshResponseEvent(Hashtable<String, DepthChangeUnit> changes, String market){
		setSegmentId(market);
		this.changes = changes;
	}
	
	public Hashtable<String, DepthChangeUnit> getChanges() {
		// A null table is replaced by an empty one on first read, so getChanges never returns
		// null.
		if(changes == null){
			changes = new Hashtable<String, DepthChangeUnit>();
		}
		return changes;
	}
}
