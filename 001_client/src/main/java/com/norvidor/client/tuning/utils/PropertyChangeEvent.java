/*
 * Wraps one PropertyChangeSet in a GenericEvent so that a change set can pass through the generic
 * event handlers. The set is stored by reference in the constructor and getChangeSet returns that
 * same object.
 */
package com.norvidor.client.tuning.utils;

import com.norvidor.client.events.GenericEvent;

public class PropertyChangeEvent<I, P extends Enum<P>> extends GenericEvent {
	private static final long serialVersionUID = 1L;
	
	// ---------------------------------------------------------------------------
	// Field Variables
	// ---------------------------------------------------------------------------
	
	private final PropertyChangeSet<I, P> changeSet;

	/**
	 * @param changeSet
	 */
	public PropertyChangeEvent(PropertyChangeSet<I, P> changeSet) {
			this.changeSet = changeSet;
	}

	/**
	 * @return the changeSet
	 */
	public PropertyChangeSet<I, P> getChangeSet() {
		return changeSet;
	}
}
