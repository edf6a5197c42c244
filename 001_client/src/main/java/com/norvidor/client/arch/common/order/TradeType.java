/*
 * Maps trade types to numeric FIX codes, with two static lookup tables built once: one keyed by
 * code and one keyed by localized display name. The standard codes 0 to 10 sit alongside codes
 * above 1000 and an ALL_TYPES entry at 9000.
 */
package com.norvidor.client.arch.common.order;

import com.norvidor.client.i18n.Lang;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TradeType {
        ALL_TYPES(9000),
        REGULAR_TRADE(0),
        BLOCK_TRADE(1, "BT"),
        EFP(2),
        TRANSFER(3),
        LATE_TRADE(4),
        TTRADE(5),
        WEIGHTED_AVERAGE_PRICE_TRADE(6),
        BUNCHED_TRADE(7),
        LATE_BUNCHED_TRADE(8),
        PRIOR_REFERENCE_PRICE_TRADE(9),
        AFTER_HOURS_TRADE(10),
        ALLOCATION(1001),
        GIVEUP(1002),
        FLOOR(1003),
        RFQ(1004, "RFQ"),
        FLOOR_BLOCK_TRADE(1005);

        private final Integer trdType;
        private final String label;
        private static Map<Integer, TradeType> lookup = new HashMap<>();
        private static Map<String, TradeType> lookupByName = new HashMap<>();

        static {
            for (TradeType s : EnumSet.allOf(TradeType.class)) {
                lookup.put(s.getTrdType(), s);
                // Keys are the localized names in effect when the class initialises, so getByName
                // only matches text in that language; if two constants translate to the same
                // string, the later one overwrites the earlier.
                lookupByName.put(s.getDisplayName(), s);
            }
        }

        TradeType(final Integer trdType) {
            this.trdType = trdType;
            // Types without an explicit label get an empty string, not null, from getLabel.
            this.label = "";
        }

        TradeType(final Integer trdType, final String label) {
            this.trdType = trdType;
            this.label = label;
        }

        public Integer getTrdType() {
            return trdType;
        }

        public String getDisplayName() {
            return Lang.instance().getLocalString(this.getClass(), name());
        }

        public int toInt() {
            // Unboxes trdType; each constant passes a literal code, so the value is never null.
            return getTrdType();
        }

        public static TradeType getFromFixInteger(Integer key) {
            // Returns null for codes with no constant, for example 11.
            return lookup.get(key);
        }

        public static TradeType getByName(String name) {
            return lookupByName.get(name);
        }

        public String getLabel() {
            return label;
        }

    }
