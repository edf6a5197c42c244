package com.norvidor.client.tuning.utils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * A structured property change set.  Mimics the java bean property change
 * but uses an enum for the property key and provides type safe access to 
 * property {old,new} values.
 */
public class PropertyChangeSet<I, P extends Enum<P>> {
	private final Map<P, PropertyChange<P>> changes;
	private final I id;
	
	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------
	public PropertyChangeSet(I id, Map<P, PropertyChange<P>>source) {
		// Copies the source, so later changes to the source are not seen.
		// An empty source that is not itself an EnumMap makes the EnumMap constructor throw
		// IllegalArgumentException.
		changes = new EnumMap<P, PropertyChange<P>>(source);
		this.id = id;
	}

	public Set<P> keySet() {
		// Keys iterate in enum declaration order, as with any EnumMap.
		return changes.keySet();
	}	

	/**
	 * @return the changes
	 */
	public Map<P, PropertyChange<P>> getChanges() {
		return Collections.unmodifiableMap(changes);
	}

	/**
	 * @return the id
	 */
	public I getId() {
		return id;
	}

	/**
	 * @param prop
	 * @return
	 */
	public PropertyChange<P> get(P prop) {
		return changes.get(prop);
	}

	/**
	 * Returns the old value from the property change set 
	 * @param prop
	 * @return
	 */
	public Object getOldValue(P prop) {
		PropertyChange<P> pc = changes.get(prop);
		// An absent property and a change whose old value is null both give null. Use has to tell
		// them apart.
		return pc != null ? pc.getOldValue() : null;
	}

	/**
	 * Returns the new value from the property change set 
	 * @param prop
	 * @return
	 */
	public Object getNewValue(P prop) {
		PropertyChange<P> pc = changes.get(prop);
		// Same null rule as getOldValue.
		return pc != null ? pc.getNewValue() : null;
	}

	/**
	 * Returns <code>true</code> if the property change set contains a
	 * property change for the specified key element.
	 * 
	 * @param prop
	 * @return
	 */
	public boolean has(P prop) {
		return changes.containsKey(prop);
	}	
	
	/**
	 * Allows the caller to manually add a change to the change set.
	 * 
	 * @param change
	 */
	public void add(PropertyChange<P> change) {
		changes.put(change.getPropertyName(), change);
	}
	
	/**
	 * Removes a key-value pair from the change set.
	 * 
	 * @param propName
	 * @return
	 */
	public PropertyChange<P> remove(P propName) {
		return changes.remove(propName);
	}
	
	/**
	 * Returns the current list of propereties having changes.
	 * This method does not return any property from the template
	 * that hasn't been changed.
	 * 
	 * @return
	 */
	public Set<P> getChangedProperties() {
		return Collections.unmodifiableSet(changes.keySet());
	}
}
