// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Account report. Jackson fills the private fields through the getters' property names.
 */
public class AccountData {
	private String accountName;
	private boolean hasError;
	private BigDecimal currentCash;
	private BigDecimal collateral;
	private BigDecimal portfolio;
	private BigDecimal margin;
	private BigDecimal ordersMargin;
	private BigDecimal uncoveredMargin;
	private BigDecimal availableToCollateral;
	private BigDecimal dailyDiff;
	/** Keyed by settlement period (0, 1, 2...). */
	private Map<Integer, DetailedAccountData> detailedAccountReports;

	public String getAccountName() { return accountName; }
	public boolean getHasError() { return hasError; }
	public BigDecimal getCurrentCash() { return currentCash; }
	public BigDecimal getCollateral() { return collateral; }
	public BigDecimal getPortfolio() { return portfolio; }
	public BigDecimal getMargin() { return margin; }
	public BigDecimal getOrdersMargin() { return ordersMargin; }
	public BigDecimal getUncoveredMargin() { return uncoveredMargin; }
	public BigDecimal getAvailableToCollateral() { return availableToCollateral; }
	public BigDecimal getDailyDiff() { return dailyDiff; }
	public Map<Integer, DetailedAccountData> getDetailedAccountReports() { return detailedAccountReports; }
}
