/*
 * Holds a market product's state in a map keyed by ProductProperty, plus a separately guarded list
 * of trades. Setters write typed values into the map, some rescaled to the product's price or size
 * decimal places at write time. Getters cast the values back and substitute zero prices, zero
 * sizes or an empty Rate where a key is absent or null. getFormattedProperty turns each property
 * into a display string through ProductUtils, with a spreadsheet variant, and
 * getLocalizedPropertyValue builds on it. Set the decimal-place keys before prices and sizes,
 * since both the write-time rescaling and the zero defaults read them.
 */
package com.norvidor.client.arch.common.product;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.OasisConstants;
import com.norvidor.client.arch.common.DepthData;
import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.price.Price;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractProduct
{
	/**
	 * Shared by all instances; it reports properties that have no formatting branch and, at debug
	 * level, logs the trade list after each single add.
	 */
	private static final Log log = LogFactory.getLog (AbstractProduct.class);

	// FIXME: Use java.lang.reflect.Proxy for this implementation
	protected Map<ProductProperty, Object> properties;
	/**
	 * Copy-on-write, so readers given the list by getLastTrades iterate a snapshot while trades
	 * are added. The add and merge methods also lock on this list so their multi-step updates do
	 * not interleave.
	 */
	protected CopyOnWriteArrayList<TradeDetails> trades = new CopyOnWriteArrayList<TradeDetails>();
	/**
	 * Plain flag read and written only through isTradesInitialized and setTradesInitialized;
	 * nothing in this class sets it, so callers decide when the initial trades count as loaded.
	 */
	protected boolean isTradesInitialized = false;

	/**
	 * The properties field has no initializer, so this call creates the EnumMap through
	 * getWritableProperties; every map-based getter and setter depends on it having run.
	 */
	public AbstractProduct ()
	{
		this.getProperties();
	}

        /**
         * Rebuilds the price at the product's current price decimal places and passes null
         * through. The high, low, change, bid, offer, last and open setters store through it, so
         * those values keep the scale in force when they were set.
         */
        public Price newPriceWithProductScale(Price price){
                return price == null ? null : new Price(price.getAmount(), this.getPriceDecimalPlaces());
        }
        
        /**
         * Same amount at the product scale plus OasisConstants.EXTENDED_SCALE_DECIMALS, so a
         * product with 2 price decimals gets 2 plus that extension. Unlike
         * newPriceWithProductScale there is no null check, so the price must be non-null.
         */
        public Price newPriceWithExtendedScale(Price price){
                int scaleExtension = OasisConstants.EXTENDED_SCALE_DECIMALS; 
                int scale = this.getPriceDecimalPlaces() + scaleExtension;
                return new Price(price.getAmount(), scale);
        }
        
        /**
         * Delegates to Price.scaledValue with the product's price decimal places; the rounding is
         * whatever that method applies.
         */
        public BigDecimal applyPriceScale(BigDecimal amount){
                int scale = this.getPriceDecimalPlaces();
                return Price.scaledValue(amount, scale);
        }
        
        /**
         * Counterpart of applyPriceScale for quantities, using the size decimal places and
         * Size.scaledValue.
         */
        public BigDecimal applySizeScale(BigDecimal amount){
                int scale = this.getSizeDecimalPlaces();
                return Size.scaledValue(amount, scale);
        }
        
        /**
         * Scales to the same extended scale that getPriceExtendedScale reports, so amounts scaled
         * here match Price objects built by newPriceWithExtendedScale.
         */
        public BigDecimal applyPriceExtendedScale(BigDecimal amount){
                int scale = this.getPriceDecimalPlaces();
                return Price.scaledValue(amount, scale + OasisConstants.EXTENDED_SCALE_DECIMALS);
        }

	/**
	 * Always formats in display mode; getFormattedProperty uses this form for strings and dates,
	 * which therefore look the same in display and spreadsheet output.
	 */
	private String formatPropertyValue(ProductProperty key, Object value){
		return formatPropertyValue(key, value, false);
	}

	private String formatPropertyValue(ProductProperty key, Object value, boolean toExcel){
		return ProductUtils.formatPropertyValue(key, value, toExcel);
	}

	/**
	 * Spreadsheet variant: numeric values reach ProductUtils with the excel flag set, while string
	 * and date properties come out as in getFormattedProperty.
	 */
	public String getExcelFormattedProperty(ProductProperty propName){
		return getFormattedProperty(propName, true);
    	}

	public String getFormattedProperty(ProductProperty propName){
		return getFormattedProperty(propName, false);
	}

	/**
	 * Walks a fixed chain of property comparisons, and the first match wins. Product key, segment
	 * and market return the stored string, and status and type print the enum. The rest go through
	 * ProductUtils with the value from the typed getter, so absent prices and most sizes format as
	 * zero at the product scale rather than as null. Only numeric branches forward the excel flag.
	 */
	private String getFormattedProperty(ProductProperty propName, boolean excel){
		if (propName.equals(ProductProperty.PRODUCTKEY))
            return getId();
		else if (propName.equals(ProductProperty.STATUS))
            return getStatus().toString();
		else if (propName.equals(ProductProperty.BIDPRICE))
    		return formatPropertyValue(propName, this.getBidPrice(), excel);
		else if (propName.equals(ProductProperty.CURRENCY))
            return formatPropertyValue(propName, this.getCurrency());
		else if (propName.equals(ProductProperty.OFFERPRICE))
            return formatPropertyValue(propName, this.getOfferPrice(), excel);
		else if (propName.equals(ProductProperty.BIDACCOUNT))
            return formatPropertyValue(propName, this.getBidAccount());
		else if (propName.equals(ProductProperty.OFFERACCOUNT))
            return formatPropertyValue(propName, this.getOfferAccount());
		else if (propName.equals(ProductProperty.BIDIDENTITY))
            return formatPropertyValue(propName, this.getBidIdentity());
		else if (propName.equals(ProductProperty.OFFERIDENTITY))
            return formatPropertyValue(propName, this.getOfferIdentity());
		else if (propName.equals(ProductProperty.BIDSIZE))
            return formatPropertyValue(propName, this.getBidSize(), excel);
		else if (propName.equals(ProductProperty.OFFERSIZE))
            return formatPropertyValue(propName, this.getOfferSize(), excel);
		else if (propName.equals(ProductProperty.LASTPRICE))
            return formatPropertyValue(propName, this.getLastPrice(), excel);
		else if (propName.equals(ProductProperty.LASTSIZE))
            return formatPropertyValue(propName, this.getLastSize(), excel);
		else if (propName.equals(ProductProperty.HIGHPRICE))
            return formatPropertyValue(propName, this.getHighPrice(), excel);
		else if (propName.equals(ProductProperty.OPENPRICE))
            return formatPropertyValue(propName, this.getOpenPrice(), excel);
		else if (propName.equals(ProductProperty.SETTLEMENTPRICE))
            return formatPropertyValue(propName, this.getSettlementPrice(), excel);
		else if (propName.equals(ProductProperty.CLOSEPRICE))
            return formatPropertyValue(propName, this.getClosePrice(), excel);
		else if (propName.equals(ProductProperty.FIXINGPRICE))
            return formatPropertyValue(propName, this.getFixingPrice(), excel);
		else if (propName.equals(ProductProperty.CPX))
            return formatPropertyValue(propName, this.getCPX(), excel);
		else if (propName.equals(ProductProperty.LOWPRICE))
            return formatPropertyValue(propName, this.getLowPrice(), excel);
		else if (propName.equals(ProductProperty.PRICECHANGE))
            return formatPropertyValue(propName, this.getPriceChange(), excel);
		else if (propName.equals(ProductProperty.PRICECHANGE_PERCENT))
            return formatPropertyValue(propName, this.getPriceChangePercent(), excel);
		else if (propName.equals(ProductProperty.CUMMSIZE))
            return formatPropertyValue(propName, this.getCummSize(), excel);
        else if (propName.equals(ProductProperty.CASH_VOLUME))
            return formatPropertyValue(propName, this.getCashVolume(), excel);
        else if (propName.equals(ProductProperty.NOMINAL_VOLUME))
            return formatPropertyValue(propName, this.getNominalVolume(), excel);
        else if (propName.equals(ProductProperty.CUMMSIZE))
            return formatPropertyValue(propName, this.getCummSize(), excel);
		else if (propName.equals(ProductProperty.STRIKEPRICE))
            return formatPropertyValue(propName, this.getStrikePrice(), excel);
		else if (propName.equals(ProductProperty.LASTTIMETRADED))
            return formatPropertyValue(propName, this.getLastTimeTraded());
        else if (propName.equals(ProductProperty.LAST_TRADING_DAY))
            return formatPropertyValue(propName, this.getLastTradingDay());
        else if (propName.equals(ProductProperty.TYPE))
            return this.getType().name();
		else if (propName.equals(ProductProperty.OPENINTEREST))
            return formatPropertyValue(propName, this.getOpenInterest(), excel);
		else if (propName.equals(ProductProperty.OI_UPD_DATE))
            return formatPropertyValue(propName, this.getOpenInterestDate());
		else if (propName.equals(ProductProperty.SETTLEMENT_UPD_DATE))
            return formatPropertyValue(propName, this.getSettlementDate());
		else if (propName.equals(ProductProperty.SEGMENT))
            return this.getSegmentName();
		else if (propName.equals(ProductProperty.MARKET))
            return this.getMarket();
		else if (propName.equals(ProductProperty.REFERENCEPRICE))
            return formatPropertyValue(propName, this.getReferencePrice(), excel);
		else if (propName.equals(ProductProperty.MATURITY_DATE))
            return formatPropertyValue(propName, this.getMaturityDate());
		else if (propName.equals(ProductProperty.BUY_RATE))
            return formatPropertyValue(propName, this.getBuyRate(), excel);
		else if (propName.equals(ProductProperty.SELL_RATE))
            return formatPropertyValue(propName, this.getSellRate(), excel);
		else if (propName.equals(ProductProperty.LAST_RATE))
            return formatPropertyValue(propName, this.getLastRate(), excel);
		else if (propName.equals(ProductProperty.OPEN_SIZE))
            return formatPropertyValue(propName, this.getSize(propName), excel);
		else if (propName.equals(ProductProperty.OPEN_POSITION))
            return formatPropertyValue(propName, this.getPrice(propName), excel);
		else if (propName.equals(ProductProperty.CLOSE_POSITION))
            return formatPropertyValue(propName, this.getPrice(propName), excel);
		else if (propName.equals(ProductProperty.POSITION))
            return formatPropertyValue(propName, this.getSize(propName), excel);
		else if (propName.equals(ProductProperty.BUY_AVG_PX))
            return formatPropertyValue(propName, this.getSize(propName), excel);
		else if (propName.equals(ProductProperty.SELL_AVG_PX))
            return formatPropertyValue(propName, this.getSize(propName), excel);
		else if (propName.equals(ProductProperty.POSITION_PER_PRODUCT))
            return formatPropertyValue(propName, this.getSize(propName), excel);
		else if (propName.equals(ProductProperty.TNA_LP))
            return formatPropertyValue(propName, this.getTNALP(), excel);
		else if (propName.equals(ProductProperty.TNA_BP))
            return formatPropertyValue(propName, this.getTNABP(), excel);
		else if (propName.equals(ProductProperty.TNA_OP))
            return formatPropertyValue(propName, this.getTNAOP(), excel);
		else if(propName.equals(ProductProperty.LP_EQV))
            return formatPropertyValue(propName, this.getLPEQV(), excel);
		else if(propName.equals(ProductProperty.BP_EQV))
            return formatPropertyValue(propName, this.getBPEQV(), excel);
		else if(propName.equals(ProductProperty.OP_EQV))
            return formatPropertyValue(propName, this.getOPEQV(), excel);
		else if(propName.equals(ProductProperty.SETTL_EQV))
            return formatPropertyValue(propName, this.getSettlEQV(), excel);
		else
		{
			// Callers see only the empty string, so a new ProductProperty that must be displayed
			// needs its own branch above.
			log.error("Property " + propName + " has no formatting expression.");
			return "";
		}
	}

	/**
	 * Always starts from the display string, not the spreadsheet one, and has ProductUtils convert
	 * that text into a localized value; unformatted properties therefore arrive as an empty
	 * string.
	 */
	public Object getLocalizedPropertyValue(ProductProperty productProp){
		String value = getFormattedProperty(productProp);
		return ProductUtils.getLocalizedPropertyValue(productProp, value);
	}

	/**
	 * Raw lookup with no default; it returns null for a property never set or explicitly set to
	 * null.
	 */
	public Object getProperty (ProductProperty property)
	{
		return properties.get (property);
	}

	public String getDescription ()
	{
		return (String) this.properties.get (ProductProperty.DESCRIPTION);
	}

	public void setDescription (String value)
	{
		this.properties.put (ProductProperty.DESCRIPTION, value);
	}

	/**
	 * Falls back to OasisConstants.DECIMALS_DEFAULT when the key is absent or holds null. All
	 * price rescaling and zero-price defaults in this class read their scale here.
	 */
	public int getPriceDecimalPlaces (){
		Integer dec = (Integer) properties.get(ProductProperty.PRICE_DECIMAL_PLACES);
		if (dec == null)
			dec = OasisConstants.DECIMALS_DEFAULT;
		return dec;
	}
	
	/**
	 * With 4 price decimal places stored, this returns 4 plus the extension constant.
	 */
	public int getPriceExtendedScale(){
		return this.getPriceDecimalPlaces() + OasisConstants.EXTENDED_SCALE_DECIMALS;
	}

	/**
	 * Falls back to Size.DEFAULT_DECIMAL_PLACES when unset; getSize and both open-interest setters
	 * take their scale from here.
	 */
	public int getSizeDecimalPlaces (){
		Integer dec = (Integer) properties.get(ProductProperty.SIZE_DECIMAL_PLACES);
		if (dec == null)
			dec = Size.DEFAULT_DECIMAL_PLACES;
		return dec;
	}

	public Price getOfferPrice ()
	{
		// Goes through getPrice, so an absent or cleared offer reads as a zero price at the
		// product scale, not null.
		return getPrice(ProductProperty.OFFERPRICE);
	}

	public Price getBidPrice ()
	{
		return getPrice(ProductProperty.BIDPRICE);
	}

	/**
	 * Unlike getPrice, this rescales the stored value on every read using HALF_EVEN rounding. At 2
	 * decimals, a stored 1.235 reads as 1.24 and 1.225 as 1.22. Missing or null entries become
	 * zero at that scale. The stored Size itself is not modified.
	 */
	protected Size getSize (ProductProperty property){
		int scale = this.getSizeDecimalPlaces();
		if(properties.get(property) == null){
			return Size.zeroWithScale(scale);
		}
		Size size = (Size) properties.get(property);
		BigDecimal sizeQty = size.getQty().setScale(scale, BigDecimal.ROUND_HALF_EVEN);
		return new Size(sizeQty);
	}

	/**
	 * Stored as given without rescaling; getBidSize rescales on read instead.
	 */
	public void setBidSize(Size size)
	{
		properties.put(ProductProperty.BIDSIZE, size);
	}

	public void setOfferSize(Size size)
	{
		properties.put(ProductProperty.OFFERSIZE, size);
	}

	/**
	 * Changes the scale used by later price writes and reads; prices already stored through the
	 * rescaling setters keep the scale they were written with.
	 */
	public void setCantDecimalesPrice (int cantDecimalesPriceValue)
	{
		properties.put(ProductProperty.PRICE_DECIMAL_PLACES, cantDecimalesPriceValue);
	}

	public void setCantDecimalesSize (int cantDecimalesSizeValue)
	{
		properties.put(ProductProperty.SIZE_DECIMAL_PLACES, cantDecimalesSizeValue);
	}

	/**
	 * Parses the text with new BigDecimal, so malformed text throws NumberFormatException. It
	 * writes the same key as setPriceChange, and whichever call runs last wins.
	 */
	public void setChangePrice (String value)
	{
		properties.put (ProductProperty.PRICECHANGE, value == null ? null : new Price(new BigDecimal(value), this.getPriceDecimalPlaces()));
	}

	public void setBidAccount(String value)
	{
        properties.put(ProductProperty.BIDACCOUNT, value);
	}

	public void setOfferAccount(String value)
	{
        properties.put(ProductProperty.OFFERACCOUNT, value);
	}

	/**
	 * Stored as given; unlike setPriceChange, no rescaling is applied.
	 */
	public void setPriceChangePercent(Price value)
	{
		properties.put(ProductProperty.PRICECHANGE_PERCENT, value);
	}

	public void setSettlementPrice (Price price)
	{
        properties.put (ProductProperty.SETTLEMENTPRICE, price);
	}

	public void setClosePrice (Price price)
	{
        properties.put (ProductProperty.CLOSEPRICE, price);
	}

	public void setFixingPrice (Price price)
	{
        properties.put (ProductProperty.FIXINGPRICE, price);
	}

	public void setCPX (Price price)
	{
        properties.put (ProductProperty.CPX, price);
	}

	/**
	 * Stores the date as text through formatDate, so getCloseDate returns a string, empty when the
	 * date was null.
	 */
	public void setCloseDate(Date date)
	{
		properties.put(ProductProperty.CLOSEDATE, formatDate(date));
	}

	/**
	 * Writes LASTTIMETRADED, the key read by both getLastTimeTraded and getLastTimeUpdated.
	 */
	public void setLastTimeUpdated (Long time)
	{
		properties.put(ProductProperty.LASTTIMETRADED, time);
	}

	public void setValidOrders (OrderType[] validOrders)
	{
        properties.put (ProductProperty.VALID_ORDERS, validOrders);
    }

    public void setValidTifs (Set<TIF> validTifs)
    {
        properties.put (ProductProperty.VALID_TIFS, validTifs);
    }


	public void setId (String id)
	{
        properties.put (ProductProperty.PRODUCTKEY, id);
	}

	public void setCummSize (Size cummSize)
	{
		properties.put(ProductProperty.CUMMSIZE, cummSize);
	}

	public void setNominalVolume (Size nominalVolume)
	{
		properties.put(ProductProperty.NOMINAL_VOLUME, nominalVolume);
	}

    public void setCashVolume (Price price)
    {
        properties.put (ProductProperty.CASH_VOLUME, price);
    }

	public void setLastSize (Size lastSize)
	{
		properties.put(ProductProperty.LASTSIZE, lastSize);
	}

	public void setOpenInterestDate(Date date)
	{
		properties.put(ProductProperty.OI_UPD_DATE, formatDate(date));
	}

	public void setSettlementDate(Date date)
	{
		properties.put(ProductProperty.SETTLEMENT_UPD_DATE, formatDate(date));
	}

	public void setReferencePrice(Price price)
	{
        properties.put (ProductProperty.REFERENCEPRICE, price);
	}

    public void setCurrency (String value)
    {
        properties.put (ProductProperty.CURRENCY, value);
    }

    public void setLastTradingDay(String value)
    {
        properties.put(ProductProperty.LAST_TRADING_DAY, value);
    }

    public void setMaturityDate(String maturityDate)
    {
        properties.put(ProductProperty.MATURITY_DATE, maturityDate);
    }

	/**
	 * Refuses one transition: from READY_TO_TRADE back to LISTED the call returns without change.
	 * Any other pair is written, including a first status when none is stored.
	 */
	public void setStatus (Status status)
	{
		Status old = getStatus ();
		// TODO: Esto es ok? O aca se deberia avisar que se puede approve un producto?
		if (old == Status.READY_TO_TRADE && status == Status.LISTED)
			return;
		properties.put (ProductProperty.STATUS, status);
	}

	public void setReasonOfTrade (ReasonOfTrade reason)
	{
        properties.put (ProductProperty.REASON_OF_TRADE, reason);
    }

	/**
	 * Anade una lista de trades a la lista de trades para el producto
	 */
	public void addTrades (List<TradeDetails> newTrades)
	{
		// Holding the list's lock keeps a bulk append from interleaving with mergeInitialTrades,
		// which reads the first trade and then inserts at the front.
		synchronized (trades)
		{
			this.trades.addAll (newTrades);
		}
	}

	/**
	 * Anade un trade a la lista de trades para el producto
	 */
	public void addTrade (TradeDetails trade)
	{
		synchronized (trades)
		{
			this.trades.add (trade);
			// The whole list is logged on each add at debug level, so this output grows with the
			// number of trades kept.
			if ( log.isDebugEnabled () )
				log.debug (this.trades.toString ());
		}
	}

	/**
	 * Se utiliza para realizar el merge de los trades iniciales con los que se reciben en background.
	 * Los trades iniciales se agregan al principio de la lista de trades del producto.
	*/
	public void mergeInitialTrades (List<TradeDetails> initialTradesList)
	{
		synchronized (this.trades)
		{
			// With no existing trades nothing is filtered, and the whole initial batch becomes the
			// list.
			if ( ! this.trades.isEmpty () )
			{
				// Removes from the caller's own list, not a copy, each initial trade whose time
				// equals that of the current first trade. With a first trade at T and an initial
				// list of A at T-1, B at T and C at T: B is removed at index 1, C shifts to index
				// 1 and is removed too, leaving only A.
				for ( int i = 0; i < initialTradesList.size (); i ++ )
				{
					TradeDetails tradeDetails  = initialTradesList.get (i);
					// Saco los trades iniciales con el mismo horario que el primer trade existente
					if ( tradeDetails.getTime ().equals (this.trades.get (0).getTime ()) )
					{
						initialTradesList.remove (i);
						// Steps back so the element that shifted into the removed slot is
						// examined; without it, the element after each removal would be skipped.
						i --;
					}
				}
			}
			// Prepends the filtered batch, in its own order, ahead of the trades already received
			// in the background.
			this.trades.addAll (0, initialTradesList);
		}
	}

	/**
	 * Obtiene la lista de los ultimos trades del producto
	 */
	public List<TradeDetails> getLastTrades ()
	{
		// Returns the live list, not a copy. Iteration sees a snapshot, but writes through this
		// reference bypass the lock the add and merge methods take.
		return this.trades;
	}

	/**
	 * Synchronized on the product instance, not on the trades list. The typed setters take no
	 * lock, so this only orders calls among the synchronized methods.
	 */
	public synchronized void updProperties (Map<ProductProperty, Object> productTable)
	{
		this.properties.putAll (productTable);
	}

	public synchronized void setProperty (ProductProperty name, Object value)
	{
		this.properties.put (name, value);
	}

	/**
	 * Puts null values rather than removing keys, so hasProperty still reports these four as
	 * present while the getters return zero prices and sizes.
	 */
	public void setEmptyBidOfferPriceSize()
	{
		this.getWritableProperties().put(ProductProperty.OFFERPRICE, null);
		this.getWritableProperties().put(ProductProperty.BIDPRICE, null);
		this.getWritableProperties().put(ProductProperty.OFFERSIZE, null);
		this.getWritableProperties().put(ProductProperty.BIDSIZE, null);
	}

    public void setHighPrice (Price price)
    {
        this.properties.put (ProductProperty.HIGHPRICE, this.newPriceWithProductScale(price));
    }

    public void setLowPrice (Price price)
    {
        this.properties.put (ProductProperty.LOWPRICE, this.newPriceWithProductScale(price));
    }

    public void setPriceChange (Price price)
    {
        this.properties.put (ProductProperty.PRICECHANGE, this.newPriceWithProductScale(price));
    }

    public void setOfferPrice (Price price)
    {
        this.properties.put (ProductProperty.OFFERPRICE, this.newPriceWithProductScale(price));
    }

    public void setBidPrice (Price price)
    {
        this.properties.put (ProductProperty.BIDPRICE, this.newPriceWithProductScale(price));
    }

    public void setLastPrice (Price price)
    {
        this.properties.put (ProductProperty.LASTPRICE, this.newPriceWithProductScale(price));
    }

	public void setTNALP(Rate value)
	{
		this.properties.put(ProductProperty.TNA_LP, value);
	}

	public void setTNABP(Rate value)
	{
		this.properties.put(ProductProperty.TNA_BP, value);
	}

	public void setTNAOP(Rate value)
	{
		this.properties.put(ProductProperty.TNA_OP, value);
	}

	public void setLastBuyer(String value)
	{
		this.properties.put(ProductProperty.LAST_BUYER, value);
	}

	public void setLastSeller(String value)
	{
		this.properties.put(ProductProperty.LAST_SELLER, value);
	}
        
        public void setLastRate(Rate rate){
                this.properties.put(ProductProperty.LAST_RATE, rate);
        }
        
        public void setBuyRate(Rate rate){
                this.properties.put(ProductProperty.BUY_RATE, rate);
        }
        
        public void setSellRate(Rate rate){
                this.properties.put(ProductProperty.SELL_RATE, rate);
        }


    public void setOpenPrice (Price price)
    {
        this.properties.put (ProductProperty.OPENPRICE, this.newPriceWithProductScale(price));
    }

	public String getId ()
	{
		return (String) properties.get (ProductProperty.PRODUCTKEY);
	}

    public Price getPriceChange ()
    {
        return (Price) properties.get (ProductProperty.PRICECHANGE);
    }

    public Price getPriceChangePercent ()
    {
        return (Price) properties.get (ProductProperty.PRICECHANGE_PERCENT);
    }

	/**
	 * Returns the stored array itself, so changes to its elements affect the product's state.
	 */
	public OrderType[] getValidOrders ()
	{
		return (OrderType[]) properties.get (ProductProperty.VALID_ORDERS);
	}

    @SuppressWarnings ("unchecked")
    public Set<TIF> getValidTifs ()
	{
		return (Set<TIF>) properties.get (ProductProperty.VALID_TIFS);
	}

    public Price getHighPrice ()
    {
        return this.getPrice(ProductProperty.HIGHPRICE);
    }

    public Price getLowPrice ()
    {
        return this.getPrice(ProductProperty.LOWPRICE);
    }

    public Price getOpenPrice ()
    {
        return this.getPrice (ProductProperty.OPENPRICE);
    }

    public Price getClosePrice ()
    {
        return this.getPrice(ProductProperty.CLOSEPRICE);
    }

    public Price getFixingPrice ()
    {
        return this.getPrice(ProductProperty.FIXINGPRICE);
    }

    public Price getCPX ()
    {
        return this.getPrice(ProductProperty.CPX);
    }

	public String getCloseDate ()
	{
		return (String) properties.get (ProductProperty.CLOSEDATE);
	}

	public Price getLastPrice ()
	{
		return this.getPrice(ProductProperty.LASTPRICE);
	}

	public String getLastBuyer()
	{
		return (String) properties.get(ProductProperty.LAST_BUYER);
	}

	public String getLastSeller()
	{
		return (String) properties.get(ProductProperty.LAST_SELLER);
	}

	public Price getStrikePrice ()
	{
		return this.getPrice(ProductProperty.STRIKEPRICE);
	}

	public Size getOfferSize ()
	{
		return getSize(ProductProperty.OFFERSIZE);
	}

	public Size getBidSize ()
	{
		return getSize(ProductProperty.BIDSIZE);
	}

    public String getBidAccount ()
    {
        return (String) properties.get(ProductProperty.BIDACCOUNT);
    }

    public String getOfferAccount ()
    {
        return (String) properties.get(ProductProperty.OFFERACCOUNT);
    }

    public String getBidIdentity ()
    {
        return (String) properties.get(ProductProperty.BIDIDENTITY);
    }

    public String getOfferIdentity ()
    {
        return (String) properties.get(ProductProperty.OFFERIDENTITY);
    }

	public Size getCummSize ()
	{
		return this.getSize(ProductProperty.CUMMSIZE);
	}

	public Size getNominalVolume ()
	{
		return this.getSize(ProductProperty.NOMINAL_VOLUME);
	}

	public Price getCashVolume ()
	{
		return this.getPrice(ProductProperty.CASH_VOLUME);
	}

	public Size getLastSize ()
	{
		return this.getSize(ProductProperty.LASTSIZE);
	}

	public Long getLastTimeTraded ()
	{
		return (Long) properties.get (ProductProperty.LASTTIMETRADED);
	}

	/**
	 * Reads the same key as getLastTimeTraded; both return whatever setLastTimeUpdated or
	 * updProperties stored.
	 */
	public Long getLastTimeUpdated ()
    {
        return (Long) properties.get (ProductProperty.LASTTIMETRADED);
    }

	public Status getStatus ()
	{
		return (Status) properties.get (ProductProperty.STATUS);
	}

	public ContractType getType ()
	{
		return (ContractType) properties.get (ProductProperty.TYPE);
	}

	public Price getSettlementPrice ()
	{
       return this.getPrice (ProductProperty.SETTLEMENTPRICE);
    }

	/**
	 * Unlike the getSize-based getters, this returns the stored Size unchanged, so it is null when
	 * never set.
	 */
	public Size getOpenInterest ()
	{
		return (Size) properties.get (ProductProperty.OPENINTEREST);
	}

	public String getOpenInterestDate ()
	{
		return (String) properties.get (ProductProperty.OI_UPD_DATE);
	}

	public String getSettlementDate ()
	{
		return (String) properties.get (ProductProperty.SETTLEMENT_UPD_DATE);
	}

	public ReasonOfTrade getReasonOfTrade ()
	{
		return (ReasonOfTrade) properties.get (ProductProperty.REASON_OF_TRADE);
	}

	public String getMarket ()
	{
		return (String) properties.get (ProductProperty.MARKET);
	}

	public String getSegmentName ()
	{
		return (String) properties.get (ProductProperty.SEGMENT);
	}

	public Price getReferencePrice ()
	{
        return this.getPrice (ProductProperty.REFERENCEPRICE);
	}

	public String getCurrency ()
	{
		return (String) properties.get (ProductProperty.CURRENCY);
	}

	public String getLastTradingDay ()
	{
		return (String) properties.get (ProductProperty.LAST_TRADING_DAY);
	}

	public String getMaturityDate ()
	{
		return (String) properties.get (ProductProperty.MATURITY_DATE);
	}

	public Integer getDaysToMaturity ()
	{
		return (Integer) properties.get (ProductProperty.DAYS_TO_MATURITY);
	}

	public void setDaysToMaturity (Integer value)
	{
		properties.put (ProductProperty.DAYS_TO_MATURITY, value);
	}
        
    public Rate getBuyRate ()
    {
        return getRate (ProductProperty.BUY_RATE);
    }
    
    public Rate getSellRate ()
    {
        return getRate (ProductProperty.SELL_RATE);
    }

	public Rate getLastRate ()
	{
		return getRate (ProductProperty.LAST_RATE);
	}

	public Rate getTNALP ()
	{
		return getRate (ProductProperty.TNA_LP);
	}

	public Rate getTNABP ()
	{
		return getRate (ProductProperty.TNA_BP);
	}

	public Rate getTNAOP ()
	{
		return getRate (ProductProperty.TNA_OP);
	}

	public Price getLPEQV ()
	{
		return getPrice (ProductProperty.LP_EQV);
	}

	public Price getBPEQV ()
	{
		return getPrice (ProductProperty.BP_EQV);
	}

	public Price getOPEQV ()
	{
		return getPrice (ProductProperty.OP_EQV);
	}

	public Price getSettlEQV ()
	{
		return getPrice (ProductProperty.SETTL_EQV);
	}

	/**
	 * Missing or null entries become a zero price at the current price decimal places. Stored
	 * values come back at the scale they were stored with, without rescaling.
	 */
	protected Price getPrice(ProductProperty property)
	{
		Price value = (Price) properties.get (property);
		if (value == null)
		{
			int scale = this.getPriceDecimalPlaces();
			return Price.zeroWithScale(scale);
		}
		return value;
	}

	/**
	 * Missing or null entries become a Rate built from null, so callers get an object rather than
	 * a null reference.
	 */
	protected Rate getRate(ProductProperty property)
	{
		Rate value = (Rate) properties.get (property);
		return (value == null) ? new Rate(null) : value;
	}

	/**
	 * Creates the EnumMap on first use; it accepts null values and iterates in ProductProperty
	 * declaration order. It returns the backing map itself, so writes through it take effect
	 * immediately.
	 */
	public Map<ProductProperty, Object> getWritableProperties()
	{
		if ( this.properties == null )
			this.properties = new EnumMap<ProductProperty, Object> (ProductProperty.class);
		return this.properties;
	}

	/**
	 * Relies on getPrice's zero default, so an unset last price, a nulled one and a stored zero
	 * all report false.
	 */
	public boolean hasLastPrice()
	{
		return !this.getLastPrice().isZero();
	}
	
	/**
	 * Tests key presence only, so a key holding null still counts as present.
	 */
	public boolean hasProperty(ProductProperty property){
		return this.properties.containsKey(property);
	}

	public void setType (ContractType type)
	{
		properties.put (ProductProperty.TYPE, type);
	}

	/**
	 * Wraps a raw amount in a Size at the product's size decimal places; null clears the stored
	 * open interest.
	 */
	public void setOpenInterest1 (BigDecimal openInterest)
	{
		Size size = null;
		if(openInterest != null){
			size = new Size(openInterest, this.getSizeDecimalPlaces());
		}
		properties.put (ProductProperty.OPENINTEREST, size);
	}
	
	/**
	 * Rebuilds the given Size at the current size decimal places before storing; it is not
	 * rescaled again on read, because getOpenInterest bypasses getSize.
	 */
	public void setOpenInterest (Size openInterest)
	{
		if(openInterest != null){
			openInterest = new Size(openInterest.getQty(), this.getSizeDecimalPlaces());
		}
		properties.put (ProductProperty.OPENINTEREST, openInterest);
	}

	/**
	 * Builds a new SimpleDateFormat on each call, because instances of that class are not
	 * thread-safe and must not be shared. The pattern gives two-digit day, month and year
	 * separated by slashes, and a null date yields an empty string.
	 */
	private String formatDate (Date aDate)
	{
		if (aDate != null) 
		{
		    SimpleDateFormat formatoDeFecha = new SimpleDateFormat("dd/MM/yy");
		    return formatoDeFecha.format(aDate);
		} else {
			return "";
		}
	}

	/**
	 * The depth list is stored by reference, so later changes to the caller's list show through
	 * getBids; the same holds for the other three depth setters.
	 */
	public void setBids (List<DepthData> bids)
	{
		this.properties.put (ProductProperty.BIDS, bids);
	}

	public void setNonaggregatedBids (List<DepthData> bids)
	{
		this.properties.put (ProductProperty.NONAGGREGATED_BIDS, bids);
	}

	public void setOffers (List<DepthData> offers)
	{
		this.properties.put (ProductProperty.OFFERS, offers);
	}

	public void setNonaggregatedOffers (List<DepthData> offers)
	{
		this.properties.put (ProductProperty.NONAGGREGATED_OFFERS, offers);
	}

	@SuppressWarnings ("unchecked")
	public List<DepthData> getBids ()
	{
		return (List<DepthData>) this.properties.get (ProductProperty.BIDS);
	}

	@SuppressWarnings ("unchecked")
	public List<DepthData> getNonaggregatedBids ()
	{
		return (List<DepthData>) this.properties.get (ProductProperty.NONAGGREGATED_BIDS);
	}

	@SuppressWarnings ("unchecked")
	public List<DepthData> getOffers ()
	{
		return (List<DepthData>) this.properties.get (ProductProperty.OFFERS);
	}

	@SuppressWarnings ("unchecked")
	public List<DepthData> getNonaggregatedOffers ()
	{
		return (List<DepthData>) this.properties.get (ProductProperty.NONAGGREGATED_OFFERS);
	}

	public boolean isTradesInitialized ()
	{
		return this.isTradesInitialized;
	}

	public void setTradesInitialized (boolean isTradesInitialized)
	{
		this.isTradesInitialized = isTradesInitialized;
	}

	/**
	 * Read-only view over the same map: it reflects later writes but throws
	 * UnsupportedOperationException on modification. Changes go through the setters or
	 * getWritableProperties.
	 */
	public Map<ProductProperty, Object> getProperties ()
	{
		return Collections.unmodifiableMap(this.getWritableProperties());
	}

	public void setIssuer(String value)
	{
		properties.put(ProductProperty.ISSUER, value);
	}

	public void setIssueDate(String value){
		properties.put(ProductProperty.ISSUE_DATE, value);
	}

	/**
	 * Stored as a plain BigDecimal with no scaling, unlike the Price and Size setters.
	 */
	public void setNominalValue(BigDecimal value){
		properties.put(ProductProperty.NOMINAL_VALUE, value);
	}

	public void setResidualValue(BigDecimal value){
		properties.put(ProductProperty.RESIDUAL_VALUE, value);
	}

	public void setRate(BigDecimal value){
		properties.put(ProductProperty.RATE, value);
	}

	public String getIssuer(){
		return (String) properties.get(ProductProperty.ISSUER);
	}

	public String getIssueDate(){
		return (String) properties.get(ProductProperty.ISSUE_DATE);
	}

	public BigDecimal getResidualValue(){
		return (BigDecimal) properties.get(ProductProperty.RESIDUAL_VALUE);
	}

	public BigDecimal getNominalValue(){
		return (BigDecimal) properties.get(ProductProperty.NOMINAL_VALUE);
	}

	/**
	 * Returns the BigDecimal stored under RATE by setRate; it is separate from the protected
	 * getRate that returns Rate objects for other keys.
	 */
	public BigDecimal getRate(){
		return (BigDecimal) properties.get(ProductProperty.RATE);
	}
}
