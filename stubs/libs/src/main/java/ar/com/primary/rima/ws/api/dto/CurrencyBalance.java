// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto;

import java.util.Map;

/**
 * Balance of one period, keyed by currency.
 */
public class CurrencyBalance {
	private Map<String, CurrencyBalanceItem> detailedCurrencyBalance;

	public Map<String, CurrencyBalanceItem> getDetailedCurrencyBalance() { return detailedCurrencyBalance; }
}
