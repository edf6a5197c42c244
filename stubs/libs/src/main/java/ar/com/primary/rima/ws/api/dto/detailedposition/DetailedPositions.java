// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto.detailedposition;

import java.math.BigDecimal;
import java.util.List;

/**
 * Position in one instrument, with one item per settlement type.
 */
public class DetailedPositions {
	private BigDecimal instrumentInitialSize;
	private BigDecimal instrumentFilledSize;
	private BigDecimal instrumentCurrentSize;
	private BigDecimal instrumentMarketValue;
	private List<DetailedPositionItem> detailedPositions;

	public BigDecimal getInstrumentInitialSize() { return instrumentInitialSize; }
	public BigDecimal getInstrumentFilledSize() { return instrumentFilledSize; }
	public BigDecimal getInstrumentCurrentSize() { return instrumentCurrentSize; }
	public BigDecimal getInstrumentMarketValue() { return instrumentMarketValue; }
	public List<DetailedPositionItem> getDetailedPositions() { return detailedPositions; }
}
