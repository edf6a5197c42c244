package com.norvidor.client.tuning.utils;

/**
 * Simplified class for aiding reporting of property changed events.
 * Contains the old value, the new value, and a key which is one of
 * the enum elements.
 */
public class PropertyChange<P> {
	private final Object oldValue;
	private final Object newValue;
	private final P propertyName;

	public PropertyChange(P propertyName, Object oldValue, Object newValue) {
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * Copy constructor. The copy shares the same old and new value references.
	 */
	public PropertyChange(PropertyChange<P> source) {
		this.propertyName = source.propertyName;
		this.oldValue = source.oldValue;
		this.newValue = source.newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public P getPropertyName() {
		return propertyName;
	}

	@Override
	public String toString() {
		// A null new value prints as an empty string.
		return newValue != null ? newValue.toString() : "";
	}
}
