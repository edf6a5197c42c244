// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto;

import java.math.BigDecimal;

/**
 * Balance of one currency in one period.
 */
public class CurrencyBalanceItem {
	private BigDecimal available;
	private BigDecimal consumed;

	public BigDecimal getAvailable() { return available; }
	public BigDecimal getConsumed() { return consumed; }
}
