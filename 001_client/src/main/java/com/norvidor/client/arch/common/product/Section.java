/*
 * Models a product entry that carries only an underlying. Every other IProduct accessor returns
 * null, zero or false, and both setters discard their argument. Callers reading anything other
 * than the underlying must therefore handle nulls. For example, ProductUtils.isRateQuoted reports
 * false for it because its price type is null, and ProductUtils.alphabeticSort treats its null id
 * as equal to every other product through its catch.
 */
package com.norvidor.client.arch.common.product;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.tradingsession.TradingSession;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Section implements IProduct {

	
	/**
	 * The only state: set once by the constructor and returned by getUnderlying.
	 */
	private final Underlying underlying;

	/**
	 * Package-private, so only classes in this package can create one; the underlying is stored as
	 * given.
	 */
	Section (Underlying underlying) {
		this.underlying = underlying;
	}
	
	/**
	 * Returns 0 for any argument, null included.
	 */
	@Override
	public int compareTo(IProduct o) {
		return 0;
	}

	/**
	 * Every property reads as null; getProperties below returns null too, not an empty map.
	 */
	@Override
	public Object getProperty(ProductProperty property) {
		return null;
	}

	/**
	 * A null id, so id-based lookups and comparisons need a guard.
	 */
	@Override
	public String getId() {
		return null;
	}
	
	@Override
	public Underlying getUnderlying() {
		return underlying;
	}

	@Override
	public String getMarket() {
		return null;
	}

	@Override
	public Segment getSegment() {
		return null;
	}

	@Override
	public ContractType getType() {
		return null;
	}

	@Override
	public Status getStatus() {
		return null;
	}

	@Override
	public Integer getOrder() {
		return null;
	}

	/**
	 * Null rather than an empty set or array, so iterating valid TIFs or order types needs a null
	 * check.
	 */
	@Override
	public Set<TIF> getValidTifs() {
		return null;
	}

	@Override
	public OrderType[] getValidOrders() {
		return null;
	}

	@Override
	public Size getBidSize() {
		return null;
	}

	@Override
	public Size getOfferSize() {
		return null;
	}

	@Override
	public Price getBidPrice() {
		return null;
	}

	@Override
	public Price getOfferPrice() {
		return null;
	}

	@Override
	public Price getOpenPrice() {
		return null;
	}

	@Override
	public Price getFixingPrice() {
		return null;
	}

	@Override
	public Size getMinLotSize() {
		return null;
	}

	@Override
	public Size getMaxLotSize() {
		return null;
	}

	@Override
	public String getBidAccount() {
		return null;
	}

	@Override
	public String getOfferAccount() {
		return null;
	}

	@Override
	public TradingSession getTradingSession() {
		return null;
	}

	/**
	 * These scaling helpers return null instead of echoing their input, so the result cannot stand
	 * in for a scaled price or amount.
	 */
	@Override
	public Price newPriceWithProductScale(Price price) {
		return null;
	}

	@Override
	public Price newPriceWithExtendedScale(Price price) {
		return null;
	}

	@Override
	public BigDecimal applyPriceScale(BigDecimal amount) {
		return null;
	}

	@Override
	public BigDecimal applySizeScale(BigDecimal amount) {
		return null;
	}

	@Override
	public BigDecimal applyPriceExtendedScale(BigDecimal amount) {
		return null;
	}

	@Override
	public BigDecimal getPointValueMultiplier() {
		return null;
	}

	@Override
	public Price getLastPrice() {
		return null;
	}

	@Override
	public Price getSettlementPrice() {
		return null;
	}

	/**
	 * The int getters report 0 decimals and 0 extended scale, while the BigDecimal getters nearby
	 * return null.
	 */
	@Override
	public int getPriceDecimalPlaces() {
		return 0;
	}

	@Override
	public int getPriceExtendedScale() {
		return 0;
	}

	@Override
	public int getSizeDecimalPlaces() {
		return 0;
	}

	@Override
	public String getSegmentName() {
		return null;
	}

	@Override
	public BigDecimal getPriceConversionFactor() {
		return null;
	}

	@Override
	public BigDecimal getMultiplier() {
		return null;
	}

	/**
	 * Null rather than 0, so the time reads as absent.
	 */
	@Override
	public Long getLastTimeTraded() {
		return null;
	}

	@Override
	public boolean isAllOrNone() {
		return false;
	}

	@Override
	public boolean isBookOptionAvailable() {
		return false;
	}

	@Override
	public BigDecimal getMaxSpread() {
		return null;
	}

	@Override
	public BigDecimal getMinSpread() {
		return null;
	}

	@Override
	public Size getMinQuoteSize() {
		return null;
	}

	@Override
	public Size getMaxQuoteSize() {
		return null;
	}

	@Override
	public Size getMinSize() {
		return null;
	}

	@Override
	public Size getMaxSize() {
		return null;
	}

	/**
	 * Trade and depth lists are null, not empty lists.
	 */
	@Override
	public List<TradeDetails> getLastTrades() {
		return null;
	}

	@Override
	public List<DepthData> getBids() {
		return null;
	}

	@Override
	public List<DepthData> getNonaggregatedBids() {
		return null;
	}

	@Override
	public List<DepthData> getOffers() {
		return null;
	}

	@Override
	public List<DepthData> getNonaggregatedOffers() {
		return null;
	}

	@Override
	public String getOpenInterestDate() {
		return null;
	}

	@Override
	public String getSettlementDate() {
		return null;
	}

	@Override
	public String getCloseDate() {
		return null;
	}

	@Override
	public boolean isHalted() {
		return false;
	}

	@Override
	public boolean isOnHold() {
		return false;
	}

	@Override
	public String getLastTradingDay() {
		return null;
	}

	@Override
	public String getMaturityDate() {
		return null;
	}

	@Override
	public Price getStrikePrice() {
		return null;
	}

	@Override
	public boolean isBlockTradeAllowed() {
		return false;
	}

	@Override
	public boolean isRFQAllowed() {
		return false;
	}

	@Override
	public ReasonOfTrade getReasonOfTrade() {
		return null;
	}

	@Override
	public String getStrikeCurrency() {
		return null;
	}

	@Override
	public int getMonth() {
		return 0;
	}

	@Override
	public int getYear() {
		return 0;
	}

	@Override
	public boolean isTradesInitialized() {
		return false;
	}

	/**
	 * Discards the flag, so isTradesInitialized stays false.
	 */
	@Override
	public void setTradesInitialized(boolean isTradesInitialized) {		
	}

	/**
	 * False for every order type character, matching the null from getValidOrders.
	 */
	@Override
	public boolean isOrderType(char orderType) {
		return false;
	}

	/**
	 * The formatting hooks return null, whereas ProductUtils.formatPropertyValue returns an empty
	 * string for a null value.
	 */
	@Override
	public Object getLocalizedPropertyValue(ProductProperty productProp) {
		return null;
	}

	@Override
	public String getFormattedProperty(ProductProperty propName) {
		return null;
	}

	@Override
	public String getExcelFormattedProperty(ProductProperty propName) {
		return null;
	}

	/**
	 * Null map, not an empty one.
	 */
	@Override
	public Map<ProductProperty, Object> getProperties() {
		return null;
	}

	@Override
	public String getCurrency() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getIssuer() {
		return null;
	}

	@Override
	public String getIssueDate() {
		return null;
	}

	@Override
	public BigDecimal getResidualValue() {
		return null;
	}

	@Override
	public BigDecimal getNominalValue() {
		return null;
	}

	@Override
	public BigDecimal getRate() {
		return null;
	}

	@Override
	public Integer getDaysToMaturity() {
		return null;
	}

	/**
	 * Ignores the value; getDaysToMaturity stays null.
	 */
	@Override
	public void setDaysToMaturity(Integer value) {		
	}

	@Override
	public Rate getBuyRate() {
		return null;
	}

	@Override
	public Rate getSellRate() {
		return null;
	}

	@Override
	public Rate getLastRate() {
		return null;
	}

	@Override
	public Integer getPriceType() {
		return null;
	}

	@Override
	public String getLastBuyer() {
		return null;
	}

	@Override
	public String getLastSeller() {
		return null;
	}

	@Override
	public Price getClosePrice() {
		return null;
	}

	/**
	 * Both tick accessors return null, so any tick lookup must handle a missing table.
	 */
	@Override
	public Ticks getPriceTicks() {
		return null;
	}

	@Override
	public Ticks getSizeTicks() {
		return null;
	}

	

}
