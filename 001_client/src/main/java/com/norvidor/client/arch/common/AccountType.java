/*
 * Ties each account type to integer code 1, 2 or 3; a table filled at class load lets
 * getFromInteger map codes back, giving null for any other code.
 */
package com.norvidor.client.arch.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AccountType {
    REGULAR(1),
    TEMP(2),
    BROKER(3);

    private Integer value;
    private static Map<Integer, AccountType> lookup = new HashMap<Integer, AccountType>();
    static {
        for (AccountType s : EnumSet.allOf(AccountType.class))
            lookup.put(s.value, s);
    }

    private AccountType(Integer value) {
        this.value = value;
    }

    public static AccountType getFromInteger(Integer value) {
        return lookup.get(value);
    }

}
