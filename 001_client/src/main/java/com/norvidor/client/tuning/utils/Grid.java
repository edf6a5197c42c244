package com.norvidor.client.tuning.utils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Container class for reducing a list of incoming events to a single list.
 */
public class Grid<I, P extends Enum<P>> {
	/**
	 * Guards rows. push and packChanges both hold it, so a pack never sees a half-merged change
	 * set.
	 */
	private final Object lock = new Object();
	// ---------------------------------------------------------------------------
	// Field Variables
	// ---------------------------------------------------------------------------

	/**
	 * Basic container technique is based on a HashMap keyed by I (type arg),
	 * having an EnumMap as value.
	 */
	private Map<I, Map<P, PropertyChange<P>>> rows;
	private final Class<? extends P> colType;
	
	
	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------

	public Grid(Class<? extends P> colType) {
		this.colType = colType;
		// Rows are created lazily in push, one per id.
		rows = new HashMap<I, Map<P, PropertyChange<P>>>();
	}

	/**
	 * @param changeSet
	 */
	public void push(PropertyChangeSet<I, P> changeSet) {
		synchronized(lock) {
			Map<P, PropertyChange<P>> row = rows.get(changeSet.getId());
			
			// First change for this id: each row is an EnumMap keyed by the column enum.
			if(null == row) {
				row = newRow();
				rows.put(changeSet.getId(), row);
			}
			
			//  --------------------------------------------------------------------
			//  The rules for resolving old and new values within a grid:
			//    
			//    i.  new conflicting oldvalue is discarded
			//
			//    ii. new conflicting newvalue uses the newvalue of the 
			//        incoming changeset.
			//  --------------------------------------------------------------------
			for (P changeSetCol : changeSet.keySet()) {
				PropertyChange<P> changeSetDelta = changeSet.get(changeSetCol);
				PropertyChange<P> col = row.get(changeSetCol);
				if(col == null) {
					col = changeSetDelta;
				} else {
					// A merge keeps the earliest old value and the latest new value, e.g. (1→2)
					// then (2→5) becomes (1→5).
					col = new PropertyChange<P>(changeSetCol, col.getOldValue(), changeSetDelta.getNewValue());
				}
				row.put(changeSetCol, col);
			}
		}
	}
	
	/**
	 * Returns the accumulated changes, one change set per id, and clears the grid.
	 */
	public List<PropertyChangeSet<I, P>> packChanges() {
		List<PropertyChangeSet<I, P>> changeSets = new LinkedList<PropertyChangeSet<I,P>>();
		
		synchronized (lock) {
			// Unpack the changesets in map formet to something that consumers are
			// more comfortable with.
			Set<Entry<I, Map<P, PropertyChange<P>>>> rowSet = rows.entrySet();

			for (Entry<I, Map<P, PropertyChange<P>>> row : rowSet) {
				// PropertyChangeSet copies the row into its own EnumMap, so clearing rows below
				// does not empty the returned sets.
				PropertyChangeSet<I, P> changeSet = new PropertyChangeSet<I, P>(row.getKey(), row.getValue());
				changeSets.add(changeSet);
			}
			
		// Clearing inside the lock means each change is handed out by exactly one pack.
		rows.clear();
		}

		return Collections.unmodifiableList(changeSets);
	}

	@SuppressWarnings("unchecked")
	private Map<P, PropertyChange<P>> newRow() {
		// The unchecked cast is needed because EnumMap requires a Class<P>, while the field holds
		// a Class<? extends P>.
		Class<P> clazz = (Class<P>) colType;
		EnumMap<P, PropertyChange<P>> map = new EnumMap<P, PropertyChange<P>>(clazz);
		return map;
	}
}
