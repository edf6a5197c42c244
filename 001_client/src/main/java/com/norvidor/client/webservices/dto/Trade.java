/*
 * A value object for one trade, with contract, time, price and size read through getters. equals
 * and hashCode are built from the same four fields.
 */
package com.norvidor.client.webservices.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * One external market trade. Equal trades (same contract, time, price and size) are kept once in
 * sets.
 */
public class Trade implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contract;
	private Date datetime;
	private BigDecimal price;
	private BigDecimal size;

	public String getContract() {
		return contract;
	}

	public Date getDatetime() {
		return datetime;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public BigDecimal getSize() {
		return size;
	}

	@Override
	public int hashCode() {
		// It uses the same four fields as equals, so equal trades always share a hash code.
		return Objects.hash(contract, datetime, price, size);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The check uses getClass rather than instanceof, so a subclass instance never equals a
		// plain Trade.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Trade other = (Trade) obj;
		// BigDecimal.equals counts scale, so prices of 100.5 and 100.50 make two distinct trades.
		// Objects.equals lets two null fields match.
		return Objects.equals(contract, other.contract) && Objects.equals(datetime, other.datetime)
				&& Objects.equals(price, other.price) && Objects.equals(size, other.size);
	}
}
