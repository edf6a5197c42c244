package com.norvidor.client.arch.common.product;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.tradingsession.TradingSession;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a product transacted on a Segment
 */
public class Product extends AbstractProduct implements IProduct {

	/** Expiration month */
	private int month;

	/** Expiration year */
	private int year;

	/** Order in the display */
	private Integer order;

	/** Flag to indicate the AON Condition */
	private boolean allOrNone;
	/** Underlying information */
	private Underlying underlying;

	/** Segment in which it will be transacted */
	private Segment segment;
	/** Trading session */
	private TradingSession tradingSession;

	/** Components of this product, when it is an index */
	private List<IndexComponent> indexComposition;

	/** Possible ticks for bids/offers */
	private Ticks priceTicks;
	/** Possible sizes */
	private Ticks sizeTicks;

	/** Spot */
	private String spot;

	/** Class that contains the composition of an index */
	public static class IndexComponent {
		/** Symbol */
		private String symbol;

		/** Size */
		private Size size;

		public String getSymbol() {
			return symbol;
		}

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		public Size getSize() {
			return size;
		}

		public void setSize(Size size) {
			this.size = size;
		}

	}

	/**
	 * Constructor that receives a segment
	 * 
	 * @param segment
	 *            The Segment
	 */
	public Product(final Segment segment) {
		super();
		// setSegment dereferences its argument, so a null segment throws here. It also fills the
		// MARKET and SEGMENT properties from the start.
		this.setSegment(segment);
	}

	/**
	 * Returns the stored list itself, which is null until set. Changes to it are seen by this
	 * product.
	 */
	public List<IndexComponent> getIndexComposition() {
		return indexComposition;
	}

	public void setIndexComposition(List<IndexComponent> indexComposition) {
		this.indexComposition = indexComposition;
	}

	/**
	 * Sets the flag to indicate if the implied book is available for this
	 * product
	 * 
	 * @param bookOptionEnabled
	 *            true if book is available
	 */
	public void setIsAvailableTheBookOption(final boolean bookOptionEnabled) {
		// This is stored as a Boolean. isBookOptionAvailable reads it with Boolean.TRUE.equals, so
		// an absent entry counts as false.
		properties.put(ProductProperty.ISBOOKENABLED, new Boolean(bookOptionEnabled));
	}

	/**
	 * Sets the year of expiration
	 * 
	 * @param yearValue
	 *            The year
	 */
	public void setYear(final int yearValue) {
		// The year is stored without any range check.
		this.year = yearValue;
	}

	/**
	 * Sets the month of expiration
	 * 
	 * @param monthValue
	 *            The month
	 */
	public void setMonth(final int monthValue) {
		// The month is stored as given. Nothing here checks that it falls in 1 to 12.
		this.month = monthValue;
	}

	/**
	 * Sets the strike price for options
	 * 
	 * @param strikePrice
	 *            The strike price
	 */
	public void setStrikePrice(final Price strikePrice) {
		properties.put(ProductProperty.STRIKEPRICE, strikePrice);
	}

	/**
	 * Sets the currency of the strike price
	 * 
	 * @param strikeCurrency
	 *            The currency
	 */
	public void setStrikeCurrency(final String strikeCurrency) {
		properties.put(ProductProperty.STRIKECURRENCY, strikeCurrency);
	}

	/**
	 * Sets the minimum size for a transaction
	 * 
	 * @param minSize
	 *            The minimum size
	 */
	public void setMinSize(final Size minSize) {
		properties.put(ProductProperty.MINSIZE, minSize);
	}

	/**
	 * Sets the minimum lot size
	 * 
	 * @param minLotSize
	 *            Minimum lot
	 */
	public void setMinLotSize(final Size minLotSize) {
		properties.put(ProductProperty.MINLOTSIZE, minLotSize);
	}

	/**
	 * Sets the maximum lot size
	 * 
	 * @param maxLotSize
	 *            The maximum lot
	 */
	public void setMaxLotSize(final Size maxLotSize) {
		properties.put(ProductProperty.MAXLOTSIZE, maxLotSize);
	}

	/**
	 * Sets the maximum size
	 * 
	 * @param maxSize
	 *            The maximum size
	 */
	public void setMaxSize(final Size maxSize) {
		properties.put(ProductProperty.MAXSIZE, maxSize);
	}


	/**
	 * Sets the minimum size for a quote
	 * 
	 * @param minQuoteSize
	 *            The minimum size
	 */
	public void setMinQuoteSize(final Size minQuoteSize) {
		properties.put(ProductProperty.MINQUOTESIZE, minQuoteSize);
	}

	/**
	 * Sets the maximum size for a quote
	 * 
	 * @param maxQuoteSize
	 *            The maximum size
	 */
	public void setMaxQuoteSize(final Size maxQuoteSize) {
		properties.put(ProductProperty.MAXQUOTESIZE, maxQuoteSize);
	}

	/**
	 * Sets the point value multiplier
	 * 
	 * @param pointValueMultiplierValue
	 *            Point value multiplier
	 */
	public void setPointValueMultiplier(final BigDecimal pointValueMultiplierValue) {
		// Stored under CONTRACTMULTIPLIER. getPointValueMultiplier reads the same key, so rename
		// both together.
		properties.put(ProductProperty.CONTRACTMULTIPLIER, pointValueMultiplierValue);
	}

	/**
	 * Sets the minimum change tick for price
	 * 
	 * @param ticks
	 *            The tick object
	 */
	public void setPriceTicks(final Ticks ticks) {
		// Ticks live in fields, not in the property map, so removeProperty does not clear them.
		this.priceTicks = ticks;
	}

	/**
	 * Sets the Max Spread
	 * 
	 * @param maxSpread
	 *            The Max Spread
	 */
	public void setMaxSpread(final BigDecimal maxSpread) {
		properties.put(ProductProperty.MAX_SPREAD, maxSpread);
	}

	/**
	 * Sets the Min Spread
	 * 
	 * @param minSpread
	 *            The Min Spread
	 */
	public void setMinSpread(final BigDecimal minSpread) {
		properties.put(ProductProperty.MIN_SPREAD, minSpread);
	}

	/**
	 * Sets the Price Conversion factor
	 * 
	 * @param factor
	 *            The Price Conversion factor
	 */
	public void setPriceConversionFactor(final BigDecimal factor) {
		properties.put(ProductProperty.CONV_FACTOR, factor);
	}

	/**
	 * Sets the Multiplier
	 * 
	 * @param multiplier
	 *            The Multiplier
	 */
	public void setMultiplier(final BigDecimal multiplier) {
		// Stored under ROUNDLOT, and getMultiplier reads that same key. A value set here is the
		// round lot seen by any reader of that property.
		properties.put(ProductProperty.ROUNDLOT, multiplier);
	}

	/**
	 * Sets the minimum change tick for size
	 * 
	 * @param ticks
	 *            The tick object
	 */
	public void setSizeTicks(final Ticks ticks) {
		this.sizeTicks = ticks;
	}

	/**
	 * Sets the Segment
	 * 
	 * @param anSegment
	 *            The segment
	 */
	public void setSegment(final Segment anSegment) {
		segment = anSegment;
		// The segment must be non-null. MARKET and SEGMENT are copied from it each time it is set,
		// so the field and the map stay in step.
		properties.put(ProductProperty.MARKET, segment.getExchangeCode());
		properties.put(ProductProperty.SEGMENT, segment.getId());
	}

	/**
	 * Sets the order in the display
	 * 
	 * @param order
	 *            The order
	 */
	public void setOrder(final Integer order) {
		// compareTo sorts on this value first. A null order sorts after any set order.
		this.order = order;
	}

	/**
	 * Sets the All Or None condition
	 * 
	 * @param value
	 *            Condition
	 */
	public void setAllOrNone(final boolean value) {
		this.allOrNone = value;
	}

	
	/**
	 * Sets the bid account
	 * 
	 * @param value
	 *            The bid account
	 */
	@Override
	public void setBidAccount(final String value) {
		properties.put(ProductProperty.BIDACCOUNT, value);
	}

	
	/**
	 * Sets the offer account
	 * 
	 * @param value
	 *            The offer account
	 */
	@Override
	public void setOfferAccount(final String value) {
		properties.put(ProductProperty.OFFERACCOUNT, value);
	}

	
	/**
	 * Sets the underlying
	 * 
	 * @param value
	 *            the underlying
	 */
	public void setUnderlying(final Underlying value) {
		this.underlying = value;
	}

	/**
	 * Sets the block trade allowed
	 * 
	 * @param value
	 *            the block trade allowed
	 */
	public void setBlockTradeAllowed(final boolean value) {
		properties.put(ProductProperty.BLOCKTRADE_ALLOWED, value);
	}

	@Override
	public boolean isBlockTradeAllowed() {
		// A missing entry or any non-TRUE value reads as false. The same holds for the other
		// boolean flags kept in the property map.
		return Boolean.TRUE.equals(properties.get(ProductProperty.BLOCKTRADE_ALLOWED));
	}

	/**
	 * Sets the RFQ allowed
	 * 
	 * @param value
	 *            the RFQ allowed
	 */
	public void setRFQAllowed(final boolean value) {
		properties.put(ProductProperty.RFQ_ALLOWED, value);
	}

	@Override
	public boolean isRFQAllowed() {
		return Boolean.TRUE.equals(properties.get(ProductProperty.RFQ_ALLOWED));
	}

	public void setHalted(final boolean value) {
		properties.put(ProductProperty.HALTED, value);
	}

	@Override
	public boolean isHalted() {
		return Boolean.TRUE.equals(properties.get(ProductProperty.HALTED));
	}

	public void setOnHold(final boolean value) {
		properties.put(ProductProperty.ON_HOLD, value);
	}

	@Override
	public boolean isOnHold() {
		return Boolean.TRUE.equals(properties.get(ProductProperty.ON_HOLD));
	}

	@Override
	public Status getStatus() {
		// Returns null when no status was stored. A value of another type throws
		// ClassCastException.
		return (Status) properties.get(ProductProperty.STATUS);
	}

	@Override
	public boolean isBookOptionAvailable() {
		return Boolean.TRUE.equals(properties.get(ProductProperty.ISBOOKENABLED));
	}

	@Override
	public int getMonth() {
		return this.month;
	}

	@Override
	public int getYear() {
		return this.year;
	}

	@Override
	public boolean isAllOrNone() {
		return this.allOrNone;
	}

	@Override
	public Segment getSegment() {
		return this.segment;
	}

	@Override
	public Price getOpenPrice() {
		return getPrice(ProductProperty.OPENPRICE);
	}

	@Override
	public Price getHighPrice() {
		return getPrice(ProductProperty.HIGHPRICE);
	}

	@Override
	public Price getLowPrice() {
		return getPrice(ProductProperty.LOWPRICE);
	}

	@Override
	public Price getStrikePrice() {
		return getPrice(ProductProperty.STRIKEPRICE);
	}

	@Override
	public String getStrikeCurrency() {
		return (String) properties.get(ProductProperty.STRIKECURRENCY);
	}

	@Override
	public Size getCummSize() {
		return getSize(ProductProperty.CUMMSIZE);
	}

	@Override
	public Size getNominalVolume() {
		return getSize(ProductProperty.NOMINAL_VOLUME);
	}

	@Override
	public Price getCashVolume() {
		return getPrice(ProductProperty.CASH_VOLUME);
	}

    @Override
	public Size getOfferSize() {
		return getSize(ProductProperty.OFFERSIZE);
	}

	@Override
	public String getBidAccount() {
		return (String) properties.get(ProductProperty.BIDACCOUNT);
	}

	@Override
	public String getOfferAccount() {
		return (String) properties.get(ProductProperty.OFFERACCOUNT);
	}

	@Override
	public Size getBidSize() {
		return getSize(ProductProperty.BIDSIZE);
	}

	@Override
	public Size getMinSize() {
		return (Size) properties.get(ProductProperty.MINSIZE);
	}

	@Override
	public Size getMinLotSize() {
		return (Size) properties.get(ProductProperty.MINLOTSIZE);
	}

	@Override
	public Size getMaxLotSize() {
		return (Size) properties.get(ProductProperty.MAXLOTSIZE);
	}

	@Override
	public Size getMaxSize() {
		return (Size) properties.get(ProductProperty.MAXSIZE);
	}

	@Override
	public BigDecimal getMinSpread() {
		return (BigDecimal) properties.get(ProductProperty.MIN_SPREAD);
	}

	@Override
	public BigDecimal getPriceConversionFactor() {
		return (BigDecimal) properties.get(ProductProperty.CONV_FACTOR);
	}

	@Override
	public BigDecimal getMultiplier() {
		return (BigDecimal) properties.get(ProductProperty.ROUNDLOT);
	}

	@Override
	public BigDecimal getMaxSpread() {
		return (BigDecimal) properties.get(ProductProperty.MAX_SPREAD);
	}

	@Override
	public Integer getPriceType() {
		return (Integer) properties.get(ProductProperty.PRICE_TYPE);
	}

	public void setPriceType(final Integer priceType) {
		properties.put(ProductProperty.PRICE_TYPE, priceType);
	}

	@Override
	public BigDecimal getPointValueMultiplier() {
		return (BigDecimal) properties.get(ProductProperty.CONTRACTMULTIPLIER);
	}


	@Override
	public Integer getOrder() {
		return this.order;
	}

	@Override
	public Underlying getUnderlying() {
		return this.underlying;
	}

	@Override
	public Size getMaxQuoteSize() {
		return (Size) properties.get(ProductProperty.MAXQUOTESIZE);
	}

	@Override
	public Size getMinQuoteSize() {
		return (Size) properties.get(ProductProperty.MINQUOTESIZE);
	}

	public String getSpot() {
		return spot;
	}

	public void setSpot(final String spot) {
		this.spot = spot;
	}

	@Override
	public TradingSession getTradingSession() {
		return this.tradingSession;
	}

	public void setTradingSession(final TradingSession tradingSession) {
		this.tradingSession = tradingSession;
	}

	@Override
	public boolean isOrderType(final char orderType) {
		// Arrays.binarySearch needs the VALID_ORDERS array sorted ascending, or the result is
		// undefined. When the entry is missing the array is null and the search throws
		// NullPointerException.
		return Arrays.binarySearch((char[]) properties.get(ProductProperty.VALID_ORDERS), orderType) >= 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only the id, matching equals. A null id hashes to 31, because 31 * 1 + 0 =
		// 31.
		result = prime * result + ((this.getId() == null) ? 0 : this.getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance is never equal to a Product with the same id.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		Product other = (Product) obj;
		// Two products that both have a null id are equal.
		if (this.getId() == null) {
			if (other.getId() != null) {
				return false;
			}
		}
		else if (!this.getId().equals(other.getId())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Returns the id as is, which can be null.
		return getId();
	}

	@Override
	public int compareTo(final IProduct p) {
		try {
			// Orders by display order first, then by id. A null order or id sorts after any set
			// value.
			if (compareNullable(this.getOrder(), p.getOrder()) != 0) {
				return compareNullable(this.getOrder(), p.getOrder());
			}
			return compareNullable(this.getId(), p.getId());
		} catch (Exception e) {
			return 0;
		}
	}

	private static <T extends Comparable<T>> int compareNullable(final T a, final T b) {
		if (a == null) {
			return (b == null) ? 0 : 1;
		}
		if (b == null) {
			return -1;
		}
		return a.compareTo(b);
	}

	public void removeProperty(final ProductProperty productProperty) {
		// Only map-backed values are affected. After removal, boolean getters return false and
		// typed getters return null. Fields such as month, year, order, underlying and ticks are
		// untouched.
		properties.remove(productProperty);
	}

	public boolean allowsOrderType(final OrderType orderType) {
		// Types are matched by reference with ==. An empty list gives false.
		for (OrderType type : getValidOrders()) {
			if (type == orderType) {
				return true;
			}
		}
		return false;
	}

	public Quote newQuote() {
		Quote q = new Quote(getId());
		// Decimal places are copied only when present. Otherwise the Quote keeps whatever it was
		// built with. A non-Integer value throws ClassCastException.
		if (hasProperty(ProductProperty.PRICE_DECIMAL_PLACES)) {
			q.setCantDecimalesPrice((Integer) getProperty(ProductProperty.PRICE_DECIMAL_PLACES));
		}
		if (hasProperty(ProductProperty.SIZE_DECIMAL_PLACES)) {
			q.setCantDecimalesSize((Integer) getProperty(ProductProperty.SIZE_DECIMAL_PLACES));
		}
		return q;
	}

	@Override
	public Ticks getPriceTicks() {
		return this.priceTicks;
	}

	@Override
	public Ticks getSizeTicks() {
		return this.sizeTicks;
	}

}
