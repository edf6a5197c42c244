// Stand-in for an outside library that no registry serves: a risk web-service (rima) DTO, read from JSON with Jackson.
package ar.com.primary.rima.ws.api.dto.detailedposition;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Position in one instrument for one settlement type.
 */
public class DetailedPositionItem {
	private Integer settlType;
	private Date settlementDate;
	private BigDecimal marketPrice;
	private String currency;
	private BigDecimal exchangeRate;
	private BigDecimal buyInitialSize;
	private BigDecimal buyFilledSize;
	private BigDecimal buyCurrentSize;
	private BigDecimal sellInitialSize;
	private BigDecimal sellFilledSize;
	private BigDecimal sellCurrentSize;
	private BigDecimal totalInitialSize;
	private BigDecimal totalFilledSize;
	private BigDecimal totalCurrentSize;
	private DetailedDailyDiff detailedDailyDiff;

	public Integer getSettlType() { return settlType; }
	public Date getSettlementDate() { return settlementDate; }
	public BigDecimal getMarketPrice() { return marketPrice; }
	public String getCurrency() { return currency; }
	public BigDecimal getExchangeRate() { return exchangeRate; }
	public BigDecimal getBuyInitialSize() { return buyInitialSize; }
	public BigDecimal getBuyFilledSize() { return buyFilledSize; }
	public BigDecimal getBuyCurrentSize() { return buyCurrentSize; }
	public BigDecimal getSellInitialSize() { return sellInitialSize; }
	public BigDecimal getSellFilledSize() { return sellFilledSize; }
	public BigDecimal getSellCurrentSize() { return sellCurrentSize; }
	public BigDecimal getTotalInitialSize() { return totalInitialSize; }
	public BigDecimal getTotalFilledSize() { return totalFilledSize; }
	public BigDecimal getTotalCurrentSize() { return totalCurrentSize; }
	public DetailedDailyDiff getDetailedDailyDiff() { return detailedDailyDiff; }
}
