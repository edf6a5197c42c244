// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto;

import java.math.BigDecimal;

/**
 * What a period has available to operate.
 */
public class DetailedAccountItem {
	private BigDecimal total;
	private CashItem cash;
	private BigDecimal credit;
	private BigDecimal movements;
	private BigDecimal pendingMovements;

	public BigDecimal getTotal() { return total; }
	public CashItem getCash() { return cash; }
	public BigDecimal getCredit() { return credit; }
	public BigDecimal getMovements() { return movements; }
	public BigDecimal getPendingMovements() { return pendingMovements; }
}
