/*
 * Wraps an interest rate as a BigDecimal rounded half-even to a fixed scale, 3 unless a scale is
 * passed, with null taken as zero; for example 25.4515 becomes 25.452. compareTo and isZero
 * compare numerically, but equals and hashCode use BigDecimal equality, so 1.00 at scale 2 and
 * 1.000 at scale 3 compare as 0 yet are not equal.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;

/**
 * Tasa de interes
 */
public class Rate implements Comparable<Rate>, FinValue {

    /**
     * Built through the default scale, so its rate has scale 3; RateCalculator reads that scale
     * for its results.
     */
    public static final Rate ZERO = new Rate(BigDecimal.ZERO);

    private static final int SCALE = 3;
    private static final BigDecimal ZERO_BD = BigDecimal.ZERO.setScale(SCALE);

    private final BigDecimal rate;

    public Rate(final BigDecimal value) {
        this(value, SCALE);
    }

    public Rate(final BigDecimal value, final int scale) {
        rate = value == null ? ZERO_BD : value.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Numeric comparison, so zero at any scale counts.
     */
    public boolean isZero() {
        return rate.compareTo(BigDecimal.ZERO) == 0;
    }

    @Override
    public int compareTo(final Rate o) {
        if (o == null) {
            throw new NullPointerException("Comparing to null rate.");
        }
        return rate.compareTo(o.rate);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((rate == null) ? 0 : rate.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) { // NOSONAR
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals a plain Rate.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Rate other = (Rate) obj;
        if (rate == null) {
            if (other.rate != null) {
                return false;
            }
        } else if (!rate.equals(other.rate)) {
            return false;
        }
        return true;
    }

    public BigDecimal getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return Formatter.format(getRate());
    }

    public String toExcelString() {
        return Formatter.formatToExcel(getRate());
    }

    @Override
    public BigDecimal getValue() {
        return this.getRate();
    }

}
