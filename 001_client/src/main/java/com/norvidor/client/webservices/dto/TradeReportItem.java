/*
 * A read-only record of one reported trade: date, symbol, origin and destination accounts,
 * operation, type, product, amount, quantity and user. It has getters only and no setters, so
 * values arrive through field access, and any of them may be null.
 */
package com.norvidor.client.webservices.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One trade of the trade report (user queries). operation is "BUY" or "SELL"; type a
 * QueryOperationType name.
 */
public class TradeReportItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private Date date;
	private String symbol;
	private String accountOrigin;
	private String accountDestination;
	private String operation;
	private String type;
	private String product;
	/**
	 * Amount and quantity are separate values, and neither is derived from the other here.
	 */
	private BigDecimal amount;
	private BigDecimal quantity;
	private String user;

	public Date getDate() {
		return date;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getAccountOrigin() {
		return accountOrigin;
	}

	public String getAccountDestination() {
		return accountDestination;
	}

	public String getOperation() {
		return operation;
	}

	public String getType() {
		return type;
	}

	public String getProduct() {
		return product;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public String getUser() {
		return user;
	}
}
