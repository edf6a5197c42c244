/*
 * Stands in for a product in places that need an IProduct before real data exists. Every method
 * returns a fixed value and reads no state: reference results are null except getId, which gives
 * an empty string, numeric results are 0, boolean results are false, and the two setters do
 * nothing. Callers must therefore null-check prices, sizes, lists, sets and maps taken from it.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ReasonOfTrade;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.common.tradingsession.TradingSession;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Placeholder for a product not-yet-subscribed.
 */
public class DummyProduct implements IProduct {
	/**
	 * Returns 0 for any argument and never reads o, so this product compares equal to every other
	 * product; in a sorted set or map using this ordering it would collide with an existing
	 * element.
	 */
	@Override
	public int compareTo(IProduct o) {
		return 0;
	}
	@Override
	public Object getProperty(ProductProperty ppty) {
		return null;
	}
	/**
	 * The only reference-returning method here with a non-null result, so String methods can be
	 * called on the id without a null check.
	 */
	@Override
	public String getId() {
		return "";
	}
	@Override
	public Underlying getUnderlying() {
		return null;
	}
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
	/**
	 * A null order is the case that comparisons must guard before unboxing, as ProductComparator
	 * does when it checks getOrder for null before compareTo.
	 */
	@Override
	public Integer getOrder() {
		return null;
	}
	/**
	 * Returns null, not an empty set, so iterating the result throws NullPointerException.
	 */
	@Override
	public Set<TIF> getValidTifs() {
		return null;
	}
	/**
	 * Returns a null array, so reading its length or looping over it throws.
	 */
	@Override
	public OrderType[] getValidOrders() {
		return null;
	}
	/**
	 * Bid and offer sizes and prices are all null, so quote columns have no value to show or
	 * compute with.
	 */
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
	public String getBidAccount() {
		return null;
	}
	public String getOfferAccount() {
		return null;
	}
	@Override
	public TradingSession getTradingSession() {
		return null;
	}
	/**
	 * Returns null rather than the given price, so a caller that rescales a price through this
	 * product loses the value.
	 */
	public Price newPriceWithProductScale(Price unscaledPrice) {
		return null;
	}
	public Price newPriceWithExtendedScale(Price price) {
		return null;
	}
	/**
	 * Returns null for any input, so arithmetic on the scaled result throws NullPointerException.
	 */
	public BigDecimal applyPriceScale(BigDecimal real) {
		return null;
	}
	public BigDecimal applySizeScale(BigDecimal real) {
		return null;
	}
	@Override
	public BigDecimal applyPriceExtendedScale(BigDecimal real) {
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
	public Price getClosePrice() {
		return null;
	}
	public Price getSettlementPrice() {
		return null;
	}
	/**
	 * The int return type cannot hold null, so 0 is the neutral value; the same applies to the
	 * extended scale and the size decimal places.
	 */
	@Override
	public int getPriceDecimalPlaces() {
		return 0;
	}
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
	public Size getMinQuoteSize() {
		return null;
	}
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
	 * Trade and depth lists below all return null, not empty lists, so callers must check before
	 * iterating.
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
	/**
	 * Neither halted nor on hold, so status checks based on these flags see this product as
	 * normal.
	 */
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
	public String getStrikeCurrency() {
		return null;
	}
	/**
	 * Month and year are both 0, values that no calendar month or real year takes.
	 */
	public int getMonth() {
		return 0;
	}
	public int getYear() {
		return 0;
	}
	@Override
	public boolean isTradesInitialized() {
		return false;
	}
	/**
	 * Ignores the argument, so isTradesInitialized stays false even right after
	 * setTradesInitialized(true).
	 */
	@Override
	public void setTradesInitialized(boolean tradesInitialized) {
	}
	/**
	 * Rejects every order type character, so no order type is accepted for this product.
	 */
	@Override
	public boolean isOrderType(char orderType) {
		return false;
	}
	@Override
	public Object getLocalizedPropertyValue(ProductProperty productProp) {
		return null;
	}
	@Override
	public String getFormattedProperty(ProductProperty prod) {
		return null;
	}
	@Override
	public String getExcelFormattedProperty(ProductProperty prod) {
		return null;
	}
	/**
	 * Returns null, not an empty map, so looking up a property in the result throws.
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
	 * Does nothing, so getDaysToMaturity still returns null after setDaysToMaturity(30).
	 */
	public void setDaysToMaturity(Integer daysToMaturity) {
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
	/**
	 * Price and size tick tables are null, so tick-based price or size stepping has no data for
	 * this product.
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
