// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto.imports.exchangerates;

/**
 * One currency of the risk system.
 */
public class ExchangeRateItemDTO {
	private String currency;

	public String getCurrency() { return currency; }
}
