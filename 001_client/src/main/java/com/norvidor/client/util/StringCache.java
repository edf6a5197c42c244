/*
 * Memoizes localized strings from Lang in the map itself, keyed by the full lookup key.
 */
package com.norvidor.client.util;

import com.norvidor.client.i18n.Lang;

import java.util.HashMap;

public class StringCache extends HashMap<String, String> {

    public String getLocalString(Class<?> clazz, String key) {
        // Example: Side.class with "BUY" looks up "Side.BUY".
        String fullKey = clazz.getSimpleName()+"."+key;
        return getLocalString(fullKey);
    }

    public String getLocalString(String key) {
        String result = get(key);
        // A null from Lang is stored but still reads as a miss, so that key goes back to Lang on
        // the next call.
        if (null == result) {
            result= Lang.instance().getLocalString(key);
            put(key, result);
        }
        return result;
    }

}
