// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto;

import java.math.BigDecimal;

/**
 * Cash part of what a period has available to operate.
 */
public class CashItem {
	private BigDecimal totalCash;

	public BigDecimal getTotalCash() { return totalCash; }
}
