/*
 * A read-only line of day figures for one product: its name and type, a trade count, and
 * BigDecimal volume and prices. There is no constructor with arguments and there are no setters,
 * so the values arrive only through field access. toString prints every field.
 */
package com.norvidor.client.webservices.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One product line of the day summary report. type is a ContractType name.
 */
public class SummaryDayItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String product;
	private String type;
	/**
	 * This is an Integer rather than an int, so a missing count stays null instead of becoming 0.
	 */
	private Integer trades;
	private BigDecimal vol;
	private BigDecimal open;
	private BigDecimal low;
	private BigDecimal high;
	private BigDecimal last;
	private BigDecimal change;
	/**
	 * Every BigDecimal here may be null when its value is absent.
	 */
	private BigDecimal settlement;

	public String getProduct() {
		return product;
	}

	public String getType() {
		return type;
	}

	public Integer getTrades() {
		return trades;
	}

	public BigDecimal getVol() {
		return vol;
	}

	public BigDecimal getOpen() {
		return open;
	}

	public BigDecimal getLow() {
		return low;
	}

	public BigDecimal getHigh() {
		return high;
	}

	public BigDecimal getLast() {
		return last;
	}

	public BigDecimal getChange() {
		return change;
	}

	public BigDecimal getSettlement() {
		return settlement;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return "SummaryDayItem [product=" + product + ", type=" + type + ", trades=" + trades + ", vol=" + vol
				+ ", open=" + open + ", low=" + low + ", high=" + high + ", last=" + last + ", change=" + change
				+ ", settlement=" + settlement + "]";
	}
}
