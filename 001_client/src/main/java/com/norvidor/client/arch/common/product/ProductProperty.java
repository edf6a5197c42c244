package com.norvidor.client.arch.common.product;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;

/**
 * Properties for any instrument
 */
public enum ProductProperty {

	/** Data source */
	SOURCE,
	/** Product STATUS (open, closed, etc) */
	STATUS,
	/** Bid Price */
	BIDPRICE,
	/** Exchange */
	MARKET,
	/** Segment */
	SEGMENT(true, Segment.class),
	/** Offer Price */
	OFFERPRICE,
	/** High daily price */
	HIGHPRICE,
	/** Last price */
	LASTPRICE,
	/** Low daily price */
	LOWPRICE,
	/** Close price */
	CLOSEPRICE,
	/** Fixing price */
	FIXINGPRICE,
	/** closing date of close price */
	CLOSEDATE,
	/** Opening price */
	OPENPRICE,
	/** Open interest */
	OPENINTEREST,
	/** Price change in a period */
	PRICECHANGE,
	/** Percentage price change in a period */
	PRICECHANGE_PERCENT,
	/** Bid Size */
	BIDSIZE,
	/** Offer size */
	OFFERSIZE,
	/** Bid account */
	BIDACCOUNT,
	/** Offer account */
	OFFERACCOUNT,
	/** Bid identity */
	BIDIDENTITY,
	/** Offer identity */
	OFFERIDENTITY,
	/** Last price from the day before */
	ANTERIORLASTPRICE,
	/** Price unit */
	TICK,
	/** Minimum size */
	MINSIZE,
	/** Minimum lot size */
	MINLOTSIZE,
	/** Max lot size */
	MAXLOTSIZE,
	/** Max size */
	MAXSIZE,
	/** Max amount */
	MAXAMOUNT,
	/** size for last price */
	LASTSIZE,
	/** Type of product */
	TYPE(true, ContractType.class),
	/** Size traded in a period */
	CUMMSIZE,
	/** Amount */
	CASH_VOLUME,
	/** Nominal Amount */
	NOMINAL_VOLUME,
	/** Reference price */
	REFERENCEPRICE,
	/** Strike price */
	STRIKEPRICE,
	/** Strike currency */
	STRIKECURRENCY,
	/** Currency */
	CURRENCY,
	/** Price decimal places */
	PRICE_DECIMAL_PLACES,
	/** Size decimal places */
	SIZE_DECIMAL_PLACES,
	/** Open flag */
	ISOPEN,
	/** Pase flag */
	ISPASE,
	/** Key ( exchange ) */
	PRODUCTKEY,
	/** Default amount */
	DEFAULTSIZE,
	/** Settlement price */
	SETTLEMENTPRICE,
	/** last traded time */
	LASTTIMETRADED,
	/** Enabled flag */
	ENABLED,
	/** Book enabled flag */
	ISBOOKENABLED,
	/** is aggregated */
	AGGREGATED,
	/** Contract multiplier */
	CONTRACTMULTIPLIER,
	/** Round lot */
	ROUNDLOT,
	/** Max spread */
	MAX_SPREAD,
	/** Min spread */
	MIN_SPREAD,
	/** Conversion factor */
	CONV_FACTOR,
	/** Valid orders */
	VALID_ORDERS,
	/** Valid TIFs */
	VALID_TIFS,
	/** Aggregated bid book */
	BIDS,
	/** Aggregated offer book */
	OFFERS,
	/** Non aggregated bid book */
	NONAGGREGATED_BIDS,
	/** Non aggregated offer book */
	NONAGGREGATED_OFFERS,
	/** Open interest update date */
	OI_UPD_DATE,
	/** Settlement update date */
	SETTLEMENT_UPD_DATE,

	/**
	 * Constants without their own arguments use the no-arg constructor: not locale sensitive, with
	 * String as their class. Inserting a constant anywhere shifts the ordinal() of every later
	 * one.
	 */
	REASON_OF_TRADE,

	/**
	 * Bid-side and offer-side array entries come in matching triples of account, identities and
	 * sizes.
	 */
	ARRAY_ACCOUNT_BID, ARRAY_IDENTITIES_BID, ARRAY_SIZES_BID, ARRAY_ACCOUNT_OFFER, ARRAY_IDENTITIES_OFFER, ARRAY_SIZES_OFFER,
	/**block trade allowed */
	BLOCKTRADE_ALLOWED,
	/**minimum size for a quote */
	MINQUOTESIZE,
	/**maximum size for a quote */
	MAXQUOTESIZE,
	/** RFQ allowed */
	RFQ_ALLOWED,
	/**Indicate that the product is halted */
	HALTED,
	/**Indicate that the product is on hold */
	ON_HOLD,
	/** last trading day */
	LAST_TRADING_DAY,
	/** MATURITY_DATE **/
	MATURITY_DATE,
	/** DESCRIPTION **/
	DESCRIPTION,
	/** CPX **/
	CPX,
	/** OPEN SIZE**/
	OPEN_SIZE,

	CLOSE_POSITION,

	OPEN_POSITION,
		/** POSITION **/
	POSITION,
	/** BUY_AVG_PX **/
	BUY_AVG_PX,
	/** SELL_AVG_PX **/
	SELL_AVG_PX,
	/** POSITION PER PRODUCT **/
	POSITION_PER_PRODUCT,
	/** ISSUER **/
	ISSUER,
	/** ISSUE DATE **/
	ISSUE_DATE,
	/** NOMINAL VALUE **/
	NOMINAL_VALUE,
	/** RESIDUAL VALUE **/
	RESIDUAL_VALUE,
	/** RATE **/
	RATE,
	/** DAYS TO MATURITY**/
	DAYS_TO_MATURITY,	
	/** BUY RATE**/
	BUY_RATE,
	/** SELL RATE**/
	SELL_RATE, 	
	/** LAST RATE**/
	LAST_RATE, 	
	/**
	 * Product stores and reads this as an Integer even though its declared class is String. The
	 * declared class is never checked when values go into the map.
	 */
	PRICE_TYPE,

	/**LAST BUYER and LAST SELLER**/
	LAST_BUYER,
	LAST_SELLER,	
	/**TNA**/
	TNA_LP,
	TNA_BP,
	TNA_OP,
	/**EQV**/
	LP_EQV,
	BP_EQV,
	OP_EQV,
	SETTL_EQV;	
	
	
	/** locale sensitive */
	private final boolean localeSensitive;

	/** type of field */
	private final Class<?> clazz;

	/** Constructor */
	private ProductProperty() {
		// This is the default for almost every constant. Product still stores Boolean, Size, Price
		// and BigDecimal values under such keys.
		this(false, String.class);
	}

	/** Constructor 2 */
	private ProductProperty(final boolean localeSensitive, Class<?> clazz) {
		// Only SEGMENT and TYPE pass explicit values here, and both are locale sensitive.
		this.localeSensitive = localeSensitive;
		this.clazz = clazz;
	}

	/**
	 * Is this property sensitive to format
	 * 
	 * @return true if it's sensitive
	 */
	public boolean isLocaleSensitive() {
		// True only for SEGMENT and TYPE.
		return localeSensitive;
	}

	/**
	 * Get type of this property
	 * 
	 * @return type
	 */
	public Class<?> getClazz() {
		// Returns String.class for every constant except SEGMENT (Segment) and TYPE
		// (ContractType).
		return clazz;
	}
}
