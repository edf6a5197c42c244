/*
 * Builds DecimalFormat instances from separator and grouping settings kept in OasisRegistry,
 * falling back to '.' and ',' when a key is unset. Each format parses to BigDecimal. The registry
 * is read at build time, so later registry changes affect only formats made afterwards.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.services.config.register.OasisRegistry;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

public class OasisFormats {
    public final static String DECIMAL_SEPARATOR_KEY = "oasis.decimalSeparator";
    public final static String GROUPING_SEPARATOR_KEY = "oasis.groupingSeparator";

    public final static char DECIMAL_SEPARATOR_DEFAULT = '.';
    public final static char GROUPING_SEPARATOR_DEFAULT = ',';

    /**
     * A null from the registry means the key is unset and yields the default.
     */
    public static char getDecimalSeparator() {


        Character value = OasisRegistry.instance().get(Character.class, DECIMAL_SEPARATOR_KEY);
        return value != null ? value.charValue() : DECIMAL_SEPARATOR_DEFAULT;
    }

    public static char getGroupingSeparator() {

        Character value = OasisRegistry.instance().get(Character.class, GROUPING_SEPARATOR_KEY);
        return value != null ? value.charValue() : GROUPING_SEPARATOR_DEFAULT;
    }

    private static DecimalFormat newExcelFormat(char dec) {
        return newFormat(false, dec, dec);
    }

    private static DecimalFormat newFormat(boolean grouping, char group, char dec) {
        // Starts from the default locale's number format, then overrides its decimal separator,
        // and its grouping separator when grouping is on, with the registry values.
        DecimalFormat format = (DecimalFormat)NumberFormat.getInstance();

        // Makes parse return BigDecimal, which PriceSizeFormatter relies on when it casts the
        // result.
        format.setParseBigDecimal(true);
        format.setGroupingUsed(grouping);

        DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();

        dfs.setDecimalSeparator(getDecimalSeparator());

        if (grouping) {
            dfs.setGroupingSeparator(getGroupingSeparator());
        }

        format.setDecimalFormatSymbols(dfs);
        return format;
    }

    public static DecimalFormat newFormat() {
        // Grouping is off if the registry returns null for useGrouping.
        boolean grouping = Boolean.TRUE.equals(OasisRegistry.instance().get(Boolean.class, "useGrouping"));

        return newFormat(grouping, getGroupingSeparator(), getDecimalSeparator());
    }

    /**
     * The Excel format never groups digits.
     */
    public static DecimalFormat newExcelFormat() {
        return newExcelFormat(getDecimalSeparator());
    }

    /**
     * Manual check: turns grouping on in the registry, then prints a large BigDecimal with the
     * resulting format.
     */
    public static void main(String[] args) throws ParseException {
        OasisRegistry.instance().setBoolean("useGrouping", true);
        DecimalFormat formatter = newFormat();

        BigDecimal bd = new BigDecimal("1900000.2456");

        System.out.println(formatter.format(bd));
    }
}
