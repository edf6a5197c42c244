// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto.detailedposition;

import java.math.BigDecimal;

/**
 * Daily differences of a position item.
 */
public class DetailedDailyDiff {
	private BigDecimal totalDailyDiff;
	private BigDecimal totalDailyDiffPlain;
	private BigDecimal buyPricePPPDiff;
	private BigDecimal buyDailyDiff;
	private BigDecimal buyDailyDiffPlain;
	private BigDecimal sellPricePPPDiff;
	private BigDecimal sellDailyDiff;
	private BigDecimal sellDailyDiffPlain;

	public BigDecimal getTotalDailyDiff() { return totalDailyDiff; }
	public BigDecimal getTotalDailyDiffPlain() { return totalDailyDiffPlain; }
	public BigDecimal getBuyPricePPPDiff() { return buyPricePPPDiff; }
	public BigDecimal getBuyDailyDiff() { return buyDailyDiff; }
	public BigDecimal getBuyDailyDiffPlain() { return buyDailyDiffPlain; }
	public BigDecimal getSellPricePPPDiff() { return sellPricePPPDiff; }
	public BigDecimal getSellDailyDiff() { return sellDailyDiff; }
	public BigDecimal getSellDailyDiffPlain() { return sellDailyDiffPlain; }
}
