/*
 * Holds the symbol, month, year, type, segment and underlying of a product subscription, plus a cm
 * value set separately. Equality and hashing use only symbol, segment and ptype, so subscriptions
 * that differ only in month, year, underlying or cm count as the same key in sets and maps.
 * Everything except segment can be reassigned after construction.
 */
package com.norvidor.client.arch.common;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Modela suscripciones a SECURITY DEFINITION.
 *
 *
 */
public class ProductSubscription {

    private String symbol;
    private String pMonth;
    private String pYear;
    private String ptype;
    private Segment segment;
    private Underlying underlying;
    private BigDecimal cm;

    public ProductSubscription(final String symbol, final String pMonth, final String pYear, final String ptype,
            final Segment segment, final Underlying underlying) {
        this.symbol = symbol;
        this.pMonth = pMonth;
        this.pYear = pYear;
        this.ptype = ptype;
        this.segment = segment;
        this.underlying = underlying;
    }

    public Underlying getUnderlying() {
        return underlying;
    }

    public void setUnderlying(Underlying underlying) {
        this.underlying = underlying;
    }

    public String getPtype() {
        return ptype;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Changing ptype or symbol on a subscription already held in a hash-based collection changes
     * its hash and strands it there.
     */
    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getPMonth() {
        return pMonth;
    }

    public String getPYear() {
        return pYear;
    }

    public void setPMonth(String month) {
        pMonth = month;
    }

    public void setPYear(String year) {
        pYear = year;
    }

    public Segment getSegment() {
        return segment;
    }

    /**
     * Expects another ProductSubscription, and both sides need non-null symbol, segment and ptype,
     * since the fields are compared with equals directly.
     */
    @Override
    public boolean equals(final Object anObject) {

        ProductSubscription ps = (ProductSubscription) anObject;
        if (getSymbol().equals(ps.getSymbol()) && getSegment().equals(ps.getSegment())
                && getPtype().equals(ps.getPtype()))
            return true;

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSymbol(), getSegment(), getPtype());
    }

    /**
     * Leaves out ptype, so two unequal subscriptions can print the same text.
     */
    @Override
    public String toString() {

        return getSymbol() + "-" + getSegment();
    }

    public BigDecimal getCm() {
        return cm;
    }

    public void setCm(BigDecimal cm) {
        this.cm = cm;
    }

}
