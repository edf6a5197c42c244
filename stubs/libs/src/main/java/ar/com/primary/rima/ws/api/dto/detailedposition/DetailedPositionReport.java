// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto.detailedposition;

import ar.com.primary.model.enums.ContractType;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Position report of an account: positions by contract type, then by instrument symbol.
 */
public class DetailedPositionReport {
	private Map<ContractType, Map<String, DetailedPositions>> report;
	private BigDecimal totalDailyDiffPlain;
	private BigDecimal totalMarketValue;

	public Map<ContractType, Map<String, DetailedPositions>> getReport() { return report; }
	public BigDecimal getTotalDailyDiffPlain() { return totalDailyDiffPlain; }
	public BigDecimal getTotalMarketValue() { return totalMarketValue; }
}
