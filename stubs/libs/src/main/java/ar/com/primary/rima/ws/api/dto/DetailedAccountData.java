// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto;

import java.util.Date;

/**
 * One settlement period of an account report.
 */
public class DetailedAccountData {
	private Date settlementDate;
	private DetailedAccountItem availableToOperate;
	private CurrencyBalance currencyBalance;

	public Date getSettlementDate() { return settlementDate; }
	public DetailedAccountItem getAvailableToOperate() { return availableToOperate; }
	public CurrencyBalance getCurrencyBalance() { return currencyBalance; }
}
