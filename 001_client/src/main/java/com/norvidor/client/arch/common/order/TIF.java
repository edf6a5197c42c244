/*
 * Maps each time-in-force to its single-character FIX code, with the reverse lookup table filled
 * once in a static block; fromChar returns null for any character not listed, such as '2'.
 */
package com.norvidor.client.arch.common.order;

import java.util.HashMap;
import java.util.Map;

public enum TIF {

    DAY('0'),
    GTC('1'),
    IOC('3'),
    FOK('4'),
    GTD('6');

    private final Character fixValue;
    private static final Map<Character, TIF> charToEnum = new HashMap<>();
    static {
        for (TIF tif : values()) {
            charToEnum.put(tif.getFixValue(), tif);
        }
    }


    TIF(char fixValue) {
        this.fixValue = fixValue;
    }

    public Character getFixValue() {
        return fixValue;
    }

    public static TIF fromChar(Character c) {
        return charToEnum.get(c);
    }
}
