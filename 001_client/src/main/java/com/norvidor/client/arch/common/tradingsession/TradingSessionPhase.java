/*
 * Lists the trading session phases, each with a code string and an English label, and maps a code
 * back to its phase through a static table built from every constant.
 */
package com.norvidor.client.arch.common.tradingsession;

import com.norvidor.client.i18n.Lang;

import java.util.HashMap;
import java.util.Map;

public enum TradingSessionPhase {
    PreTrading("0", "Pre-Trading"),
    Trading("1", "Trading"),
    PostTrading("2", "Post-Trading"),
    AfterHour("3", "After-Hour"),
    Closed("4", "Closed"),
    CPX("8", "CPX");

    private String intValue;
    private String stringValue;

    private static Map<String, TradingSessionPhase> phases;
    static {
        // Filled once at class load, so getPhase returns null for any code not listed, for example
        // "5".
        phases = new HashMap<>();
        for (TradingSessionPhase phase : values()) {
            phases.put(phase.intValue, phase);
        }
    }

    TradingSessionPhase(String intValue, String stringValue) {
        this.intValue = intValue;
        this.stringValue = stringValue;
    }

    public static TradingSessionPhase getPhase(String tradingSessionSubId) {
        return phases.get(tradingSessionSubId);
    }

    public String getIntValue() {
        return intValue;
    }

    @Override
    public String toString() {
        return this.stringValue;
    }

    public String getShortDisplayValue() {
        // Looks up localized text keyed by this enum's class and constant name, unlike toString,
        // which returns the fixed label.
        return Lang.instance().getLocalString(this.getClass(), name());
    }
}
