/*
 * Market states with a numeric-code decoder and a localized display name looked up in the
 * StringCache registered in SingletonRegistry.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.util.StringCache;

public enum MarketStatus {
    Unknown, Halted, Open, Closed, Disabled;

    /**
     * Codes 0, 1, 2, 3 and 7 map to constants; any other code, e.g. 5, falls back to Unknown.
     */
    public static MarketStatus getStatusByCode(final int sCode) {
        if (sCode == 0) return Unknown;
        if (sCode == 1) return Halted;
        if (sCode == 2) return Open;
        if (sCode == 3) return Closed;
        if (sCode == 7) return Disabled;

        return Unknown;
    }

    public String displayName() {
        StringCache cache = SingletonRegistry.getSingleton(StringCache.class);
        return cache.getLocalString(MarketStatus.class, name());
    }


}
