/*
 * Offers the constants of an enum class as filter values, sorted by display name, and converts
 * between constants and text through reflection. With usesDisplayNames set, text goes through the
 * enum's fromDisplayName and displayName methods; otherwise it goes through valueOf and name. The
 * sorted array is built once in the constructor, so the enum needs a public displayName method
 * even when plain names are used.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.common.order.OrderType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnumValuesFactory<T extends Enum<T>> extends ValuesFactory {

	private static final Log log = LogFactory.getLog(EnumValuesFactory.class);
	
	private Class<T> theClass;
	private boolean usesDisplayNames;
	/**
	 * Sorted once at construction and returned as is by values.
	 */
	private T[] values;

	public EnumValuesFactory(Class<T> clazz) {
		this(clazz, false);
	}
	
	public EnumValuesFactory(Class<T> clazz, boolean usesDisplayNames) {
		this.theClass = clazz;
		this.usesDisplayNames = usesDisplayNames;
		// Runs inside the constructor and needs theClass to be set first.
		values = initValues();
	}

	@Override
	public Object[] values() {
		return values;
	}

	private T[] initValues()  {
		Comparator<T> sorter = new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				// Each comparison calls displayName through reflection, so an enum without that
				// method makes construction throw a RuntimeException.
				return toDisplayValue(o1).compareTo(toDisplayValue(o2));
			}
		};
		T[] values;
		values =  theClass.getEnumConstants();
		List<T> valueList = new ArrayList<T>(values.length);
		for(T value:values) {
			valueList.add(value);
		}
		Collections.sort(valueList, sorter);
		// The list has the same length as the array, so toArray writes the sorted order back into
		// that same array.
		values =	valueList.toArray(values);
		return values;
	}

	@Override
	public Object valueOf(String str) {
		try {
			// Looks up a static one-String method: fromDisplayName when display names are used,
			// otherwise valueOf. Any failure, including text that matches no constant, becomes a
			// RuntimeException.
			Method valueOf = theClass.getMethod(usesDisplayNames ? "fromDisplayName" : "valueOf", String.class);
			T t = (T) valueOf.invoke(null, str);
			return t;
		} catch (NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException | IllegalArgumentException e ) {
			throw new RuntimeException("could not instantiate enum for string '"+str+"'");
		}
	}

	@Override
	public String toString(Object value) {
		if(usesDisplayNames) {
			return toDisplayValue(value);
		}
		T t = (T)value;
		// The cast assumes value is a constant of this enum.
		return t.name();
	}
	
	public String toDisplayValue(Object value) {
		try {
			Method displayNameMethod = theClass.getMethod("displayName");
			return (String)displayNameMethod.invoke(value);
		} catch (NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
			throw new RuntimeException("could not derive display value for enum '"+value+"'");
		}
	}

	public static void main(String[] args) {
		// Logs the OrderType constants in display-name order, each with its name, as a manual
		// check.
		ValuesFactory factory = new EnumValuesFactory<>(OrderType.class);
		for(Object type:factory.values()) {
			log.info(type+" = "+factory.toString(type));
		}
	}
	
}
