/*
 * Gives a view of a tradable instrument. It covers identity and classification, current and
 * historical prices and sizes, book depth, scales and ticks, trading limits, dates and rates.
 * CriteriaProductGroup.contains tests membership using getId, getSegment, getType and
 * getUnderlying, matching them against its sets. Products are Comparable, and implementations
 * decide the sort order. Besides the getters, only the trades-initialized flag and the days to
 * maturity can be set through this type.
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

public interface IProduct extends Comparable<IProduct> {
	/**
	 * Looks up a single property by key; getProperties returns the whole map of properties to
	 * values.
	 */
	Object getProperty(ProductProperty productProperty);
	String getId();
	Underlying getUnderlying();
	String getMarket();
	Segment getSegment();
	/**
	 * Compared against CriteriaProductGroup's contract-type set when deciding group membership.
	 */
	ContractType getType();
	Status getStatus();
	Integer getOrder();
	Set<TIF> getValidTifs();
	OrderType[] getValidOrders(); 
	Size getBidSize();
	Size getOfferSize();
	Price getBidPrice();
	Price getOfferPrice();
	Price getOpenPrice();
	Price getFixingPrice();
	Size getMinLotSize();
	Size getMaxLotSize();
	String getBidAccount();
	String getOfferAccount();
	TradingSession getTradingSession();
	
	/**
	 * Returns a new Price rather than changing the argument.
	 */
	Price newPriceWithProductScale(Price price);
	Price newPriceWithExtendedScale(Price price);
	/**
	 * Sets the scale of a raw amount to this product's price scale, as opposed to
	 * applyPriceExtendedScale, which uses the extended scale.
	 */
	BigDecimal applyPriceScale(BigDecimal amount);
	BigDecimal applySizeScale(BigDecimal amount);
	BigDecimal applyPriceExtendedScale(BigDecimal amount);
	
	BigDecimal getPointValueMultiplier();
	
	Price getLastPrice();
	Price getClosePrice();
	Price getSettlementPrice();
	
	int getPriceDecimalPlaces();
	int getPriceExtendedScale();
	int getSizeDecimalPlaces();
	
	String getSegmentName(); 
	
	BigDecimal getPriceConversionFactor();
	BigDecimal getMultiplier(); 
	Long getLastTimeTraded();
	
	boolean isAllOrNone();
	boolean isBookOptionAvailable(); 
	
	BigDecimal getMaxSpread();
	BigDecimal getMinSpread();
	
	Ticks getPriceTicks();
	Ticks getSizeTicks();
	
	Size getMinQuoteSize();
	Size getMaxQuoteSize();
	
	Size getMinSize();
	Size getMaxSize();
	
	List<TradeDetails> getLastTrades();
	
    /**
     * Both sides come as an aggregated book and as a non-aggregated book, each a list of
     * DepthData.
     */
    List<DepthData> getBids();
    List<DepthData> getNonaggregatedBids();
    List<DepthData> getOffers();
    List<DepthData> getNonaggregatedOffers();

    String getOpenInterestDate();
	String getSettlementDate();
	String getCloseDate();
	
	boolean isHalted(); 
	boolean isOnHold();
	
	String getLastTradingDay();
	String getMaturityDate();
	
	Price getStrikePrice(); 
	boolean isBlockTradeAllowed(); 
	boolean isRFQAllowed(); 
	
	ReasonOfTrade getReasonOfTrade(); 
	
	String getStrikeCurrency(); 
	
	int getMonth(); 
	
	int getYear(); 
	
	/**
	 * Flag kept by implementations through setTradesInitialized, the only writable state besides
	 * days to maturity.
	 */
	boolean isTradesInitialized();
	
	void setTradesInitialized(boolean tradesInitialized);
	
	boolean isOrderType(final char type);

	Object getLocalizedPropertyValue(ProductProperty property);
	
	/**
	 * Each property can be read as a raw value, a localized value, display text or spreadsheet
	 * text.
	 */
	String getFormattedProperty(ProductProperty property);

	String getExcelFormattedProperty(ProductProperty property);

	Map<ProductProperty, Object> getProperties();
	
	String getCurrency();
	
	String getDescription();
	
	String getIssuer();
	
	String getIssueDate();
	
	BigDecimal getResidualValue();
	
	BigDecimal getNominalValue();
	
	BigDecimal getRate();
	
	Integer getDaysToMaturity();
	
	void setDaysToMaturity(final Integer daysToMaturity);
	
    Rate getBuyRate();
	
	Rate getSellRate();
	
	Rate getLastRate();
	
	Integer getPriceType();
	
    String getLastBuyer();
	
    String getLastSeller();
    
}
