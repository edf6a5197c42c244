/*
 * Maps between the localized yes and no labels and the strings "true" and "false". values gives
 * the boolean strings, toString turns one into its label, and valueOf turns a label back into its
 * boolean string.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.HashMap;
import java.util.Map;

public class StringBooleanValuesFactory extends ValuesFactory {

	private final Map<String, String> string2value = new HashMap<String, String>();
	private final Map<String, String> value2string = new HashMap<String, String>();
	
	public StringBooleanValuesFactory() {
		// Labels are read once here, so a later language change does not affect this instance.
		String yes =  Lang.instance().getLocalString(I18N.yes);
		String no =  Lang.instance().getLocalString(I18N.no);
		string2value.put(yes, Boolean.TRUE.toString());
		value2string.put(Boolean.TRUE.toString(), yes);
		string2value.put(no, Boolean.FALSE.toString());
		value2string.put(Boolean.FALSE.toString(), no);
	}
	
	@Override
	public Object[] values() {
		// HashMap key order is not defined, so "true" and "false" may come in either order.
		return collectionToObjectArray(value2string.keySet());
	}

	@Override
	public Object valueOf(String str) {
		// Null for text that matches neither label.
		return string2value.get(str);
	}

	@Override
	public String toString(Object value) {
		// Null for any value other than the strings "true" and "false".
		return value2string.get(value);
	}

}
