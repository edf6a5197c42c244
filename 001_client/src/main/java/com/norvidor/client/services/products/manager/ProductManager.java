/*
 * Keeps the client's catalogue of Product objects in a ProductHolder and turns incoming
 * market-data values into per-property change sets, which the rest of the client receives as
 * ProductPropertiesChangedEvent. start registers the event handlers and subscriptions, then
 * launches a background request for every product. The first ProductDataRequestCompletedEvent runs
 * web-service enrichment, marks the service ready, runs the optional security-list enrichment and
 * announces that all products are loaded. Every update goes through applyPropertyChange, which
 * writes a value only when it differs from the stored one and reports the old and new values. On
 * top of that, price change, change percent, reciprocal equivalents, rates and TNA against a spot
 * product are derived in a fixed order.
 */
package com.norvidor.client.services.products.manager;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.OasisConstants;
import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.RateCalculator;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.custom.SecurityListEnrichment;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ProductDataRequestEvent;
import com.norvidor.client.events.internal.AllProductsFromServerLoadedEvent;
import com.norvidor.client.events.internal.ConnectedStateEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.events.internal.ProductDataRequestCompletedEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.events.internal.ProgressIndicatorEvent;
import com.norvidor.client.events.internal.QuoteEvent;
import com.norvidor.client.events.internal.QuoteEventResponse;
import com.norvidor.client.events.internal.SecurityStatusEvent;
import com.norvidor.client.events.internal.UpdateProductsEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.DecimalPlacesFactory;
import com.norvidor.client.preferences.DecimalPlacesProvider;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.handlers.OrdersUpdateHandler;
import com.norvidor.client.services.products.handlers.ProductChangedHandler;
import com.norvidor.client.services.products.handlers.QuoteEventForSnapshotHandler;
import com.norvidor.client.services.products.handlers.SecurityStatusHandler;
import com.norvidor.client.services.products.handlers.UpdateProductsHandler;
import com.norvidor.client.services.products.helpers.MarketDataSubscriptionHelper;
import com.norvidor.client.services.products.helpers.ProductsDataSubscriptionHelper;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.rest.RestInstrumentService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.fix50.TradingSessionStatus;

public class ProductManager extends DefaultServiceImpl implements ProductsService {

	private final static Log log = LogFactory.getLog(ProductManager.class);
	
	/**
	 * Owns every loaded product; lookups by id, the ready set, subscribed ids and removal all go
	 * through it, so clearing it empties what getAllProducts and getProduct return.
	 */
	private final ProductHolder productHolder;
	
	/*
	 * Handlers
	 */
	private ProductChangedHandler prodChangedHandler;
	/**
	 * Kept as fields so clearHandlers can remove exactly the instances initHandlers registered;
	 * each is built with this manager and bound to one event type.
	 */
	private SecurityStatusHandler securityStatusHandler;
	private QuoteEventForSnapshotHandler quoteEvtHandler;
	private UpdateProductsHandler updateProductsHandler;
	private OrdersUpdateHandler ordersUpdHandler;
	
	/**
	 * Shared helper taken from its static instance(); the constructor hands it this manager, and
	 * updateStatusForProd uses it to request market data for a product that leaves UNAVAILABLE.
	 */
	private final MarketDataSubscriptionHelper marketDataHelper;
	/**
	 * Per-instance helper for product-data requests; addProduct(symbol, market) uses it to ask the
	 * server for details of a symbol added by hand.
	 */
	private final ProductsDataSubscriptionHelper pdataHelper;
	/**
	 * Boxed flag read from preferences at construction; the setter must not receive null, since
	 * isAutomaticProductsUpdateSelected unboxes it and would then throw NullPointerException.
	 */
	private Boolean automaticProductsUpdateSelected;

	/**
	 * Static, so the count runs across all instances; it only feeds the constructor's log line.
	 */
	private static AtomicInteger instanceCounter = new AtomicInteger(0);
	
	/**
	 * Spot product id to the ids of the products priced against it; null until getSpotMapping
	 * first loads it, and never reloaded after that.
	 */
	private Map<String, List<String>> spotMapping = null;
	
	/**
	 * For rate-quoted products, bid, offer and last price are stored under these rate properties
	 * instead; a property with no entry here is always stored under its own name.
	 */
	Map<ProductProperty, ProductProperty> quoteRateProperties = createQuoteRateProperties();
	
	private static Map<ProductProperty, ProductProperty> createQuoteRateProperties(){
		Map<ProductProperty, ProductProperty> map = new EnumMap<>(ProductProperty.class);
		map.put(ProductProperty.BIDPRICE, ProductProperty.BUY_RATE);
		map.put(ProductProperty.OFFERPRICE, ProductProperty.SELL_RATE);
		
		map.put(ProductProperty.LASTPRICE, ProductProperty.LAST_RATE);
		return map;
	}
	
	
	/**
	 * Builds the holder and both helpers at once, but registers no handlers or subscriptions;
	 * those wait for start. The ProductsForUpdateAdmin singleton is requested from
	 * SingletonRegistry here and the returned value is not kept.
	 */
	public ProductManager() {
		log.info("Ctor (instance " + instanceCounter.getAndIncrement() + ")");
		
		productHolder = new ProductHolder();
		marketDataHelper = MarketDataSubscriptionHelper.instance();
		marketDataHelper.setProductManager(this);
		pdataHelper = new ProductsDataSubscriptionHelper(this);
		SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);
		
		automaticProductsUpdateSelected = getAutoUpdateFromPreferences();
		
	}

	/**
	 * Reads ProdsView/EnableAutoProdUpdate with a default of "true"; Boolean.parseBoolean turns
	 * any other value, including a malformed one, into false.
	 */
	private boolean getAutoUpdateFromPreferences(){
		return Boolean.parseBoolean(OasisPreferences.instance().get("ProdsView", "EnableAutoProdUpdate", String.valueOf(true)));
	}

	/**
	 * Looks the manager up through ServiceManager; on ServiceException it logs and returns null,
	 * so callers must check the result.
	 */
	public static ProductManager instance(){
		ProductManager pm = null;
		try {
			pm = ServiceManager.getInstance().getService(ProductManager.class);
		} catch (ServiceException e) {
			log.error("", e);
		}
		return pm;
	}
	
	/**
	 * Quote responses and security status come through the inherited eventService, every other
	 * type through the InternalEventService singleton. An InvalidEventTypeException from either is
	 * rethrown as ServiceException, and subscriptions made before it stay in place.
	 */
	public void subscribeEvents() throws ServiceException {
		try {
			eventService.subscribe(QuoteEventResponse.class, this);
			InternalEventService.getInstance().subscribe(QuoteEvent.class, this);
			
			eventService.subscribe(SecurityStatusEvent.class, this);
			
			InternalEventService.getInstance().subscribe(ProductDataRequestCompletedEvent.class, this);
			InternalEventService.getInstance().subscribe(ConnectedStateEvent.class, this);
			InternalEventService.getInstance().subscribe(UpdateProductsEvent.class, this);
			
			InternalEventService.getInstance().subscribe(InternalOrderEvent.class, this);

		} catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Undoes subscribeEvents type for type against the same two services; stop calls it after
	 * serviceStopped.
	 */
	private void unsubscribeEvents() throws ServiceException {
		try {
			eventService.unsubscribe(QuoteEventResponse.class, this);
			InternalEventService.getInstance().unsubscribe(QuoteEvent.class, this);
			
			eventService.unsubscribe(SecurityStatusEvent.class, this);
			InternalEventService.getInstance().unsubscribe(ProductDataRequestCompletedEvent.class, this);
			InternalEventService.getInstance().unsubscribe(ConnectedStateEvent.class, this);
			
			InternalEventService.getInstance().unsubscribe(UpdateProductsEvent.class, this);
			
			InternalEventService.getInstance().unsubscribe(InternalOrderEvent.class, this);
		} catch (InvalidEventTypeException e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Each handler is given this manager and registered for exactly one event type: quote updates,
	 * security status, snapshot quote responses, product updates and internal order events.
	 */
	protected void initHandlers() {
		prodChangedHandler = new ProductChangedHandler(this);
		handlersManagers.addHandlerFor(prodChangedHandler, QuoteEvent.class);
		
		securityStatusHandler = new SecurityStatusHandler(this);
		handlersManagers.addHandlerFor(securityStatusHandler, SecurityStatusEvent.class);
		
		quoteEvtHandler = new QuoteEventForSnapshotHandler(this);
		handlersManagers.addHandlerFor(quoteEvtHandler, QuoteEventResponse.class);
		
		updateProductsHandler = new UpdateProductsHandler(this);
		handlersManagers.addHandlerFor(updateProductsHandler, UpdateProductsEvent.class);
		
		ordersUpdHandler = new OrdersUpdateHandler(this);
		handlersManagers.addHandlerFor(ordersUpdHandler, InternalOrderEvent.class);
	}

	/**
	 * Removes the instances stored by initHandlers; calling it before initHandlers would pass null
	 * fields to removeThisHandler.
	 */
	protected void clearHandlers() {
		handlersManagers.removeThisHandler(prodChangedHandler);
		handlersManagers.removeThisHandler(securityStatusHandler);
		handlersManagers.removeThisHandler(quoteEvtHandler);
		handlersManagers.removeThisHandler(updateProductsHandler);
		handlersManagers.removeThisHandler(ordersUpdHandler);
	}

	/*
	 * Properties changes part
	 */
	
	public ProductPropertiesChangeSet applyProductHaltedStatusChange(String pid, final Map<ProductProperty, Object> newValues) {
		// Only HALTED and ON_HOLD are read from newValues; a missing key yields null, which clears
		// a property that was set. An unknown pid is logged and an empty change set for that pid
		// is returned.
		ProductPropertiesChangeSet changes = new ProductPropertiesChangeSet(pid);
		try{
			Product product = getEditableProduct(pid);
            ProductPropertyChange change = applyPropertyChange(product, ProductProperty.HALTED, newValues.get(ProductProperty.HALTED));
            if(change != null){
            	changes.add(change);
            }
            change = applyPropertyChange(product, ProductProperty.ON_HOLD, newValues.get(ProductProperty.ON_HOLD));
            if(change != null){
            	changes.add(change);
            }
		}catch(NoSuchProductException e){
			log.error("", e);
		}
		return changes;
	}
	
	/**
	 * Applies the new values to the product. Rates are updated after prices, since they rely on them.
	 */
	public Set<ProductPropertiesChangeSet> applyChanges(String pid, final Map<ProductProperty, Object> newValues, 
			List<TradeDetails> trades
			) throws NoSuchProductException {
		// Unlike applyProductHaltedStatusChange, an unknown pid propagates NoSuchProductException
		// to the caller here.
		Product currentProduct = getEditableProduct(pid);
		
		Set<ProductPropertiesChangeSet> sets = new HashSet<ProductPropertiesChangeSet>();
		
		/**
		 * Simple property changes
		 */
		ProductPropertiesChangeSet changeSet = applyPropertyChanges(currentProduct, newValues);
		
		/**
		 * Price change & Change% part
		 */
		generatePriceChanges(currentProduct, newValues, changeSet);
		// EqV price
		if(ProductUtils.isRegionalCurrency(currentProduct)){
			// Equivalents are reciprocals of the quoted prices and are kept only for products that
			// ProductUtils treats as regional currency.
			generateEqvPriceChanges(currentProduct, newValues, changeSet);
		}
		/**
		 * Last Trades add
		 */
		addLastTrades(currentProduct, trades);
		
		/*
		 * Generate rates changes: rates must have be postexec to price changes because they rely on price.
		 */
		generateRates(currentProduct, newValues, changeSet);
		
		// The product's own set goes in first, but the HashSet gives no order among the sets
		// returned.
		sets.add(changeSet);
		
		// If this product is a spot for others, their TNA values are recomputed from its last
		// price as just stored, each in a change set of its own.
		sets.addAll(generateTNAFromSpotChange(currentProduct));
		// The dump walks every change, so it is built only when debug logging is on.
		if(log.isDebugEnabled()){
			log.debug("Property changes :" + System.lineSeparator() + dumpChanges(sets));
		}
		return sets;
	}

	/*
	 * When the last price of a spot changes, it has to be compared with the price of its related products
	 * to generate the TNA
	 */
	private Set<ProductPropertiesChangeSet> generateTNAFromSpotChange(Product spot) {
		// Products listed under this id but not loaded are skipped. A set is added for every
		// loaded one even when none of its TNA values changed, and each TNA uses that product's
		// stored bid, offer or last price, not a value from the current update.
		Set<ProductPropertiesChangeSet> set = new HashSet<ProductPropertiesChangeSet>();
		if(getSpotMapping().containsKey(spot.getId())) {
			getSpotMapping().get(spot.getId()).forEach(p -> {
				Product prod;
				try {
					prod = (Product) getProduct(p);
					ProductPropertiesChangeSet ch = new ProductPropertiesChangeSet(prod.getId());
					generateTNAChangeFromSpotChange((Product) getProduct(p), ProductProperty.BIDPRICE, ProductProperty.TNA_BP, ch, spot.getLastPrice());
					generateTNAChangeFromSpotChange((Product) getProduct(p), ProductProperty.OFFERPRICE, ProductProperty.TNA_OP, ch, spot.getLastPrice());
					generateTNAChangeFromSpotChange((Product) getProduct(p), ProductProperty.LASTPRICE, ProductProperty.TNA_LP, ch, spot.getLastPrice());
					set.add(ch);
				} catch (NoSuchProductException e) {
					// product not loaded: skip it
				}	
			});
		}
		
		return set;
	}


	/**
	 * One toFullString line per change, with the sets in HashSet iteration order.
	 */
	private String dumpChanges(Set<ProductPropertiesChangeSet> changeSets) {
		String msg = "";
		for(ProductPropertiesChangeSet changeSet : changeSets){
			for(ProductPropertyChange change : changeSet.getChanges()){
				msg = msg.concat(change.toFullString() + System.lineSeparator());
			}
		}
		return msg;
	}


	/**
	 * Resolves the pid, then applies only the listed properties: no price change, equivalents,
	 * rates or TNA are derived on this path.
	 */
	public ProductPropertiesChangeSet applyPropertyChanges(String pid, final Map<ProductProperty, Object> newValues) 
			throws NoSuchProductException {
		
		Product currentProduct = getEditableProduct(pid);
		
		return applyPropertyChanges(currentProduct, newValues);
	}


	private ProductPropertiesChangeSet applyPropertyChanges(Product product,
			final Map<ProductProperty, Object> newValues) {
		// Walks ProductProperty.values() rather than the map, so changes land in enum declaration
		// order whatever order newValues has; a key present with a null value still clears the
		// property.
		ProductPropertiesChangeSet changeSet = new ProductPropertiesChangeSet(product.getId());
		for(ProductProperty productProp : ProductProperty.values()){
			if(newValues.containsKey(productProp)){
				Object newValue = newValues.get(productProp);
				ProductPropertyChange propChange = applyPropertyChange(product, productProp, newValue);
				if(propChange != null){
					changeSet.add(propChange);
				}
			}
		}
		boolean eraseClosePrice = false;
		if(eraseClosePrice && !newValues.containsKey(ProductProperty.CLOSEPRICE)){
			ProductPropertyChange propChange = applyPropertyChange(product, ProductProperty.CLOSEPRICE, null);
			if(propChange != null){
				changeSet.add(propChange);
			}
		}
		return changeSet;
	}
	
	/**
	 * With asChanges true every current property becomes a change from null to its value, so
	 * listeners treat the full state as new; with false, the old and new values are the same.
	 */
	private ProductPropertiesChangeSet getPropertiesAsChanges(IProduct product, boolean asChanges){
		ProductPropertiesChangeSet changeSet = new ProductPropertiesChangeSet(product.getId());
		for (Map.Entry<ProductProperty, Object> entry : product.getProperties().entrySet()) {
			changeSet.add(new ProductPropertyChange(entry.getKey(), asChanges ? null : entry.getValue(), 
					entry.getValue()));
		}
		return changeSet;
	}
	
	public ProductPropertiesChangeSet getPropertiesAsChanges(IProduct product){
		return getPropertiesAsChanges(product, true);
	}
	
	/**
	 * Recomputes change and change percent from the product's stored last price instead of an
	 * incoming one. A null or zero last price returns an empty set and leaves the stored change
	 * values untouched.
	 */
	public ProductPropertiesChangeSet regeneratePriceChanges(IProduct iprod) {
		Product prod = (Product)iprod;
		ProductPropertiesChangeSet changes = new ProductPropertiesChangeSet(prod.getId());
		Price lastPx = prod.getLastPrice();
		UpdateContext context = new UpdateContext();
		Price refPrice = getRefPrice(prod);
		if (!isZero(lastPx)) {
			calculatePriceChange(lastPx, refPrice, context);
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.PRICECHANGE, context.change);
            if(pxChange != null){
            	changes.add(pxChange);
            }
            ProductPropertyChange pxChangePercent = applyPropertyChange(prod, ProductProperty.PRICECHANGE_PERCENT, context.changePercent);
            if(pxChangePercent != null){
            	changes.add(pxChangePercent);
            }
		} 
		return changes;
	}

	/**
	 * Only a non-zero LASTPRICE in this update drives the recalculation, and it is compared with
	 * the product's reference price. An update without a last price keeps the previous change and
	 * change percent on the product.
	 */
	private void generatePriceChanges(Product prod, final Map<ProductProperty, Object> newValues, 
			ProductPropertiesChangeSet changes) {
		
		Price lastPx = (Price)newValues.get(ProductProperty.LASTPRICE);
		UpdateContext context = new UpdateContext();
		Price refPrice = getRefPrice(prod);
		if (!isZero(lastPx)) {
			calculatePriceChange(lastPx, refPrice, context);
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.PRICECHANGE, context.change);
            if(pxChange != null){
            	changes.add(pxChange);
            }
            ProductPropertyChange pxChangePercent = applyPropertyChange(prod, ProductProperty.PRICECHANGE_PERCENT, context.changePercent);
            if(pxChangePercent != null){
            	changes.add(pxChangePercent);
            }
		} else {
			context.change = null;
			context.changePercent = null;
		}
	}
	
	/**
	 * For last, bid, offer and settlement price in turn, a non-zero value in the update stores 1
	 * divided by it, to ten decimals HALF_EVEN, as a Price with the equivalent property's
	 * configured decimals, or 2. Example: a last price of 4 gives 0.25 and a last price of 3 gives
	 * 0.3333333333.
	 */
	private void generateEqvPriceChanges(Product prod, final Map<ProductProperty, Object> newValues, 
			ProductPropertiesChangeSet changes) {
		DecimalPlacesProvider decimalPlaces = DecimalPlacesFactory.getInstance().getDecimalPlaces();
		Price lastPx = (Price)newValues.get(ProductProperty.LASTPRICE);
		if (!isZero(lastPx)) {
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.LP_EQV, new Price(BigDecimal.ONE.divide(lastPx.getAmount(), 10, RoundingMode.HALF_EVEN), 
					decimalPlaces.getDecimals(ProductProperty.LP_EQV) != null ? 
							decimalPlaces.getDecimals(ProductProperty.LP_EQV) : 2));
			if(pxChange != null){
            	changes.add(pxChange);
            }
		} else if (newValues.containsKey(ProductProperty.LASTPRICE)) {
			// A zero or removed price clears the equivalent with an empty Price, which also avoids
			// dividing by zero. A price absent from the update leaves the equivalent as it is.
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.LP_EQV, new Price(null));
			if(pxChange != null){
            	changes.add(pxChange);
            }
		}
		Price bidPx = (Price)newValues.get(ProductProperty.BIDPRICE);
		if (!isZero(bidPx)) {
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.BP_EQV, new Price(BigDecimal.ONE.divide(bidPx.getAmount(), 10, RoundingMode.HALF_EVEN),
					decimalPlaces.getDecimals(ProductProperty.BP_EQV) != null ? 
							decimalPlaces.getDecimals(ProductProperty.BP_EQV) : 2));
			if(pxChange != null){
            	changes.add(pxChange);
            }
		} else if (newValues.containsKey(ProductProperty.BIDPRICE)) {
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.BP_EQV, new Price(null));
			if(pxChange != null){
            	changes.add(pxChange);
            }
		}
		Price offerPx = (Price)newValues.get(ProductProperty.OFFERPRICE);
		if (!isZero(offerPx)) {
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.OP_EQV, new Price(BigDecimal.ONE.divide(offerPx.getAmount(), 10, RoundingMode.HALF_EVEN), 
					decimalPlaces.getDecimals(ProductProperty.OP_EQV) != null ? 
							decimalPlaces.getDecimals(ProductProperty.OP_EQV) : 2));
			if(pxChange != null){
            	changes.add(pxChange);
            }
		} else if (newValues.containsKey(ProductProperty.OFFERPRICE)) {
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.OP_EQV, new Price(null));
			if(pxChange != null){
            	changes.add(pxChange);
            }
		}
		Price settlPx = (Price)newValues.get(ProductProperty.SETTLEMENTPRICE);
		if (!isZero(settlPx)) {
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.SETTL_EQV, new Price(BigDecimal.ONE.divide(settlPx.getAmount(), 10, RoundingMode.HALF_EVEN), 
					decimalPlaces.getDecimals(ProductProperty.SETTL_EQV) != null ? 
							decimalPlaces.getDecimals(ProductProperty.SETTL_EQV) : 2));
			if(pxChange != null){
            	changes.add(pxChange);
            }
		} else if (newValues.containsKey(ProductProperty.SETTLEMENTPRICE)) {
			ProductPropertyChange pxChange = applyPropertyChange(prod, ProductProperty.SETTL_EQV, new Price(null));
			if(pxChange != null){
            	changes.add(pxChange);
            }
		}
	}
	
	
	
	
	/**
	 * Yield rates come from RateCalculator only when the product has a days-to-maturity value. TNA
	 * needs a spot id, which getSpotMapping assigns; if that spot product is not loaded, all three
	 * TNA values are skipped without a log.
	 */
	private void generateRates(Product product, final Map<ProductProperty, Object> newValues,
			ProductPropertiesChangeSet changes) {
		if(product.getDaysToMaturity() != null) {
			generateRateChange(product, ProductProperty.BIDPRICE, ProductProperty.BUY_RATE, changes);		
			generateRateChange(product, ProductProperty.OFFERPRICE, ProductProperty.SELL_RATE, changes);
			generateRateChange(product, ProductProperty.LASTPRICE, ProductProperty.LAST_RATE, changes);
		}
		if(product.getSpot() != null) {
			try {
				// The spot is looked up again for each TNA property, and the price used is the
				// last price that spot product currently holds.
				generateTNAChange(product, ProductProperty.BIDPRICE, ProductProperty.TNA_BP, changes, ((Product)getProduct(product.getSpot())).getLastPrice());		
				generateTNAChange(product, ProductProperty.OFFERPRICE, ProductProperty.TNA_OP, changes, ((Product)getProduct(product.getSpot())).getLastPrice());
				generateTNAChange(product, ProductProperty.LASTPRICE, ProductProperty.TNA_LP, changes, ((Product)getProduct(product.getSpot())).getLastPrice());
			} catch (NoSuchProductException e) {
			}
		}
	}


	/**
	 * Reads the price change made earlier in this same set, so a price absent from the update, or
	 * equal to the stored one, yields no rate change; a price changed to null still passes null to
	 * deriveRate.
	 */
	private void generateRateChange(Product product, ProductProperty priceProp, ProductProperty rateProp,
			ProductPropertiesChangeSet changes) {
		ProductPropertyChange priceChange = changes.get(priceProp);
		if(priceChange != null){
			Price price = (Price)priceChange.getNewValue();
			Rate rate = RateCalculator.deriveRate(price, product);
			ProductPropertyChange rateChange = applyPropertyChange(product, rateProp, rate);
			if(rateChange != null){
            	changes.add(rateChange);
            }
		}
	}
	
	/**
	 * Needs a price change in this set and a non-zero spot price; a price changed to null clears
	 * the TNA instead of computing one.
	 */
	private void generateTNAChange(Product product, ProductProperty priceProp, ProductProperty rateProp,
			ProductPropertiesChangeSet changes, Price priceToCompare) {
		ProductPropertyChange priceChange = changes.get(priceProp);
		if(priceChange != null && priceToCompare != null && !priceToCompare.isZero()){
			try {
				Price price = (Price)priceChange.getNewValue();
				long daysToMaturity;
				ProductPropertyChange rateChange = null;
				if(price == null) {
					rateChange = applyPropertyChange(product, rateProp, null);
				} else {
					// Uses the product's days to maturity when present. Otherwise it takes the
					// absolute number of whole days between today (formatted and parsed back to
					// drop the time of day) and the last trading day parsed as dd/MM/yyyy. A last
					// trading day that does not parse is logged and no TNA is set.
					daysToMaturity = product.getDaysToMaturity() != null ?
							product.getDaysToMaturity(): Math.abs(TimeUnit.DAYS.convert (
									(new SimpleDateFormat("dd/MM/yyyy").parse(new SimpleDateFormat("dd/MM/yyyy").format(new Date()))).getTime() -
									(new SimpleDateFormat("dd/MM/yyyy").parse(product.getLastTradingDay())).getTime(),
									TimeUnit.MILLISECONDS));
							// Zero days sets no TNA, which also keeps the 365 / days division from
							// failing.
							if(daysToMaturity > 0) {
								// TNA = (price / spot - 1) x 365 / days x 100, kept to two
								// decimals. Example: price 102, spot 100 and 73 days give 0.02 x 5
								// x 100 = 10.00.
								Rate rate = new Rate(
										((price.getAmount().divide(priceToCompare.getAmount(),10, RoundingMode.HALF_EVEN)).subtract(BigDecimal.ONE))
										.multiply(BigDecimal.valueOf(365).divide(BigDecimal.valueOf(daysToMaturity), 10, RoundingMode.HALF_EVEN))
										.multiply(new BigDecimal(100)), 2);
								rateChange = applyPropertyChange(product, rateProp, rate);
							}
				}
				if(rateChange != null){
					changes.add(rateChange);
				}
			} catch (ParseException p) {
				log.error("Contract has no LTD");
			}
		}
	}
	
	/**
	 * Same formula as generateTNAChange, but it takes the price from the product's stored
	 * property, because it runs when the spot changes rather than the product. A missing stored
	 * price leaves the TNA as it was.
	 */
	private void generateTNAChangeFromSpotChange(Product product, ProductProperty priceProp, ProductProperty rateProp,
			ProductPropertiesChangeSet changes, Price priceToCompare) {
		Price price = (Price)product.getProperty(priceProp);
		if(price != null && priceToCompare != null && !priceToCompare.isZero()){
			try {
				long daysToMaturity;
				daysToMaturity = product.getDaysToMaturity() != null ?
						product.getDaysToMaturity(): Math.abs(TimeUnit.DAYS.convert (
								(new SimpleDateFormat("dd/MM/yyyy").parse(new SimpleDateFormat("dd/MM/yyyy").format(new Date()))).getTime() -
								(new SimpleDateFormat("dd/MM/yyyy").parse(product.getLastTradingDay())).getTime(),
								TimeUnit.MILLISECONDS));
						if(daysToMaturity > 0) {
							Rate rate = new Rate(
									((price.getAmount().divide(priceToCompare.getAmount(),10, RoundingMode.HALF_EVEN)).subtract(BigDecimal.ONE))
									.multiply(BigDecimal.valueOf(365).divide(BigDecimal.valueOf(daysToMaturity), 10, RoundingMode.HALF_EVEN))
									.multiply(new BigDecimal(100)), 2);
							ProductPropertyChange rateChange = applyPropertyChange(product, rateProp, rate);
							if(rateChange != null){
								changes.add(rateChange);
							}
						}
			} catch (ParseException p) {
				log.error("Contract has no LTD");
			}
		}
	}
	
	/**
	 * Fills context.change (last minus previous, as a new Price) and context.changePercent.
	 */
	private boolean calculatePriceChange(Price lastPx, Price prevPx, UpdateContext context){
		// Both callers check isZero before calling, so a null here means a caller skipped that
		// check.
		if(lastPx == null){
			throw new IllegalArgumentException("lastPx cannot be null");
		}
		DecimalPlacesProvider decimalPlaces = DecimalPlacesFactory.getInstance().getDecimalPlaces();
		Integer priceChangeDecimals = decimalPlaces.getDecimals(ProductProperty.PRICECHANGE);
		// Example: last 105.50 and previous 100.00 give a change of 5.50; with 1 configured
		// decimal for PRICECHANGE it becomes 5.5 (HALF_EVEN), and with none it keeps the scale
		// Price.subtract produced.
		Price change = lastPx.subtract(prevPx);
		Price scaledChange = priceChangeDecimals != null ? 
				new Price(change.getAmount().setScale(priceChangeDecimals, RoundingMode.HALF_EVEN)) : 
					change;
		context.change = scaledChange;
		// check if contract config. precision is smaller than configured (for the purpose of this
		// calculation only). Consider this example: 4 price decimals and configured 1: 0.0500 - 0.0400 = 0.1.
		// If we scale it to 1 decimal we get 0 change, however if we scale it before operation and for
		// calculation purposes only the change would be 0.1 and the result that one we want to show (say for ex. PatBR5H10@500)
		Integer priceChangePercentDecimals = decimalPlaces.getDecimals(TableProductProp.CHANGEPRC);
		boolean contractScaleSmaller = priceChangePercentDecimals != null 
				&& change.getAmount().scale() < priceChangePercentDecimals;  
		// Percent is change x 100 / previous. BigDecimal.divide with only a rounding mode keeps
		// the dividend's scale, so when the inputs were not rescaled the result is then set to the
		// configured percent decimals. Example: 5.50 over 100.00 is 5.5 percent.
		if (prevPx != null && !prevPx.isEmpty()) {
			BigDecimal freeChange = contractScaleSmaller ?  Price.scaledValue(change.getAmount(), priceChangePercentDecimals) : change.getAmount();
			BigDecimal freePrev = contractScaleSmaller ? Price.scaledValue(prevPx.getAmount(), priceChangePercentDecimals) : prevPx.getAmount(); 
			BigDecimal changePercent = freeChange.multiply
					(
						OasisConstants.ONE_HUNDRED.getAmount()
					).divide(
						freePrev
							,BigDecimal.ROUND_HALF_DOWN
					);
			if(!contractScaleSmaller && priceChangePercentDecimals != null){
				changePercent = changePercent.setScale(priceChangePercentDecimals, BigDecimal.ROUND_HALF_DOWN);
			}
			context.changePercent = new Price(changePercent);
		} else {
			// With no previous price, the percent is reported as zero at the configured percent
			// decimals or, if none are set, at the change's own scale.
			int scale = priceChangePercentDecimals != null ? priceChangePercentDecimals : change.getAmount().scale();
			BigDecimal zero = BigDecimal.ZERO.setScale(scale); 
			context.changePercent = new Price(zero);
		}
		
		// True when the scaled change is null or zero.
		return isZero(context.change);
	}
	
	/**
	 * Indexes and products in the segment named MERV compare against close price, every other
	 * product against settlement price; a null reference goes straight into calculatePriceChange.
	 */
	private Price getRefPrice(IProduct prod) {
		if(prod.getType() == ContractType.INDEX){
			return prod.getClosePrice();
		}else{
			return "MERV".equals(prod.getSegmentName()) ? prod.getClosePrice() : prod.getSettlementPrice();
		}
	}
	
	/**
	 * Runs before generateRates in applyChanges; the trades are handed to the product as received.
	 */
	private void addLastTrades(Product currentProduct, List<TradeDetails> trades) throws NoSuchProductException {
		currentProduct.addTrades(trades);
	}
	
	/**
	 * An unknown pid is logged, not thrown.
	 */
	public void setEmptyBidOfferPriceSize(String pid) {
		try {
			getEditableProduct(pid).setEmptyBidOfferPriceSize();
		} catch (NoSuchProductException e) {
			log.error("", e);
		}
	}
	
	/**
	 * Returns a new ArrayList built from the holder's values, so adding to or removing from it
	 * does not change the holder.
	 */
	@Override
	public List<IProduct> getAllProducts() {
		return new ArrayList<>(productHolder.getAllProducts().values());
	}
	

	public void setAutomaticProductsUpdateSelected(Boolean automaticProductsUpdateSelected) {
		this.automaticProductsUpdateSelected = automaticProductsUpdateSelected;
	}


	/**
	 * Applies only to rate-quoted products and only to bid, offer and last price: the price amount
	 * becomes a Rate with the product's price decimals, or null for a null price. The returned
	 * change has no old value; applyPropertyChange takes only its property and new value from it.
	 */
	private ProductPropertyChange mapPriceToRate(IProduct prod, ProductProperty quoteProp, Object quoteValue) {
		ProductPropertyChange ppc = null;
		if(ProductUtils.isRateQuoted(prod)){
			ProductProperty rateProp = quoteRateProperties.get(quoteProp);
			if(rateProp != null){
				Price price = (Price)quoteValue;
				Rate rate = price != null ? new Rate(price.getAmount(), prod.getPriceDecimalPlaces()) : null;
				ppc = new ProductPropertyChange(rateProp, null, rate);
			}
		}
		return ppc;
	}


	/**
	 * Core write path: the value is redirected to a rate property where mapPriceToRate says so,
	 * compared with the stored value and written only if different. It returns null for no change,
	 * otherwise the old and new value under the property actually written. Example: a rate-quoted
	 * product receiving BIDPRICE 3.25 stores and reports BUY_RATE.
	 */
	private ProductPropertyChange applyPropertyChange(Product prod, ProductProperty prop, Object newValue) {
		if(log.isDebugEnabled()){
			log.debug("applyPropertyChange(" + prod.getId() + ", " + prop + ", " + newValue + ")");
		}
		ProductPropertyChange mappedPropChange = mapPriceToRate(prod, prop, newValue);
		ProductProperty mappedProp = mappedPropChange != null ? mappedPropChange.getPropName() : prop;
		Object oldValue = prod.getProperties().get(mappedProp);
		Object mappedNewValue = mappedPropChange != null ? mappedPropChange.getNewValue() : newValue;
		if(equalValues(mappedProp, oldValue, mappedNewValue)){
			return null;
		}
		prod.setProperty(mappedProp, mappedNewValue);
		ProductPropertyChange propChange = new ProductPropertyChange(mappedProp, oldValue, mappedNewValue);
		// Runs after setProperty so that processStatusChange reads the new status from the
		// product.
		processStatusChange(prod, propChange);
		return propChange;
	}


	public void addSubscribedPid(String pid) {
		productHolder.addSubscribedPid(pid);
	}
	
	public void addSubscribedPid(Collection<String> pid) {
		productHolder.addSubscribedPid(pid);
	}
	
	
	/**
	 * Only a STATUS change to READY_TO_TRADE moves the product; any other status leaves the
	 * holder's sets as they are.
	 */
	private void processStatusChange(Product prod, ProductPropertyChange propChange) {
		if(propChange.getPropName() == ProductProperty.STATUS){
			if(prod.getStatus() == Status.READY_TO_TRADE){
				// Move it to the ready set:
				productHolder.moveToReady(prod);
			}
		}
	}


	/**
	 * Null-safe equality; the property argument plays no part in the result.
	 */
	private static boolean equalValues(ProductProperty prop, Object val1, Object val2){
		return (val1 == null && val2 == null) || (val1 != null && val2 != null && val1.equals(val2));
	}
	
	/**
	 * Asks ServiceManager for this class's readiness rather than keeping a flag here.
	 */
	@Override
	public boolean isInitialized() {
		return ServiceManager.getInstance().isReady(ProductManager.class);
	}

	
	@Override
	public IProduct getProduct(String pc) throws NoSuchProductException {
		return getEditableProduct(pc);
	}

	/**
	 * An unknown id throws NoSuchProductException, which several public methods here log instead
	 * of rethrowing.
	 */
	private Product getEditableProduct(String pc) throws NoSuchProductException {
		return productHolder.getProductByID(pc);
	}

	public boolean contains(String pid) {
		return productHolder.containsProduct(pid);
	}

	
	@Override
	public Set<ContractType> getAllContractTypes(){
		return productHolder.getAllContractTypes();
	}

	
	@Override
	public List<String> getAllProductIDs(){
		return productHolder.getAllProductIDs();
	}
	
	
	/**
	 * Scans every product on each call.
	 */
	private List<Product> getAllProductsByType(Set<ContractType> pTypes){
		List<Product> prodsByType = new ArrayList<>();
		for(Product p : productHolder.getAllProducts().values()){
			if(pTypes.contains(p.getType())){
				prodsByType.add(p);
			}
		}
		return prodsByType;
	}
	
	
	/**
	 * Filters a fresh copy of all products; the HashSet result has no order.
	 */
	@Override
	public Set<IProduct> getProductsForCriteria(CriteriaProductGroup criteria){
		Collection<IProduct> products = getAllProducts();
		Set<IProduct> newProds = new HashSet<>();
		for (IProduct p : products) {
			if (criteria.contains(p)) {
				newProds.add(p);
			}
		}
		return newProds;
	}
	
	
	/**
	 * Matches by Segment.equals against every product; the returned set has no order.
	 */
	public Set<IProduct> getProductsForSegment(Segment segment){
		Collection<IProduct> products = getAllProducts();
		Set<IProduct> newProds = new HashSet<>();
		for (IProduct p : products) {
			if (p.getSegment().equals(segment)) {
				newProds.add(p);
			}
		}
		return newProds;
	}
	

	/**
	 * Concatenates one set per segment in the given order, so a segment listed twice adds its
	 * products twice.
	 */
	@Override
	public List<IProduct> getProducts(Collection<Segment> segments){
		List<IProduct> result = new LinkedList<>();
		for(Segment segment: segments){
			Set<IProduct> products = getProductsForSegment(segment);
			result.addAll(products);
		}
		return result;
	}
	
	
	/**
	 * Lists each ContractType that at least one loaded product has, in enum order; each type costs
	 * a full scan of the products.
	 */
	@Override
	public List<ContractType> getAllProductTypes(){
		ContractType[] pTypesKnown = ContractType.values();
		List<ContractType> pTypesList = new ArrayList<>();
		
		
		for(ContractType pType: pTypesKnown){
			if(!getAllProductsByType(Collections.singleton(pType)).isEmpty()){
				pTypesList.add(pType);
			}
		}
		
		return pTypesList;
	}

	
	/**
	 * Because of the isReady check, only the first completed data request after start runs the
	 * enrichment steps and the loaded event; later completions reach only super.inform.
	 * Web-service enrichment runs before setReady and security-list enrichment after it.
	 */
	@Override
	public void inform(GenericEvent event) {
		super.inform(event);
		if (event instanceof ProductDataRequestCompletedEvent){
			try {
				if(!isReady()) {
				    performWSEnrichment();
					setReady();
					enrichSecurityList();
					notifyToProductsForUpdateAdmin();
				}
			} catch (ServiceException e) {
				log.error("", e);
			}
		}
	}

	/**
	 * The enrichment is optional: when none is registered in OasisRegistry nothing runs.
	 */
	public void enrichSecurityList() {
		SecurityListEnrichment enrich = OasisRegistry.instance().get(SecurityListEnrichment.class);
		if(enrich != null){
			enrich.run();
		}
	}
	
	/**
	 * Runs on the calling thread with a new ProductWSEnrichment each time.
	 */
	public void performWSEnrichment() {
		ProductWSEnrichment wsEnrichment = new ProductWSEnrichment();
		wsEnrichment.run();
	}

	/**
	 * Last step of the startup sequence in inform, after both enrichments.
	 */
	private void notifyToProductsForUpdateAdmin() {
		InternalEventService.getInstance().publish(new AllProductsFromServerLoadedEvent());
	}
	
	
	@Override
	public boolean isAutomaticProductsUpdateSelected() {
		return automaticProductsUpdateSelected;
	}

	
	/**
	 * Called from updateStatusForProd when a product leaves UNAVAILABLE.
	 */
	private void updateMktDataProductInfo(Product product) {
		marketDataHelper.askMarketDataFor(product);
	}

	/**
	 * Handlers are registered before any subscription, and the product request is sent last, after
	 * everything that handles its reply is in place.
	 */
	@Override
	public void start() throws ServiceException {
		initHandlers();
		subscribeEvents();
		marketDataHelper.subscribeEvents();
		pdataHelper.subscribeEvents();
		loadAllProducts();
	}
	

	/**
	 * Sends one ProductDataRequestEvent for "*" from a new thread, so start returns without
	 * waiting; a ConnectionException there is only logged on that thread.
	 */
	public void loadAllProducts() {
		Runnable runner = new Runnable(){
			@Override
			public void run() {
				InternalEventService.getInstance().publish(new 
						ProgressIndicatorEvent(
								String.format(Lang.instance().getLocalString(I18N.startup_requesting_SL))));
				EventDispatcher eventDispatcher = SingletonRegistry.getSingleton(EventDispatcher.class);
				try {
					ProductDataRequestEvent pr = new ProductDataRequestEvent("*");
					eventDispatcher.sendEvent(pr);
				} catch (ConnectionException e) {
					log.error("", e);
				}
			}
		};
		new Thread(runner).start();
	}


	
	/**
	 * Stores the given product through addOrReplaceProduct without asking the server for data.
	 */
	public void addProduct(Product product){
		productHolder.addOrReplaceProduct(product);
	}
	
	/**
	 * Adds a placeholder STOCK with multiplier 1 for the symbol and market, then asks the server
	 * for its data; if createProduct returns null the holder is left unchanged.
	 */
	@Override
	public void addProduct(String symbol, String market){
		Product prod = createProduct(symbol, market, ContractType.STOCK, BigDecimal.ONE);
		if(prod == null){
			return;
		}
		productHolder.addOrReplaceProduct(prod);
		pdataHelper.askProductDataFor(prod);
	}

	public String dumpProducts() {
		return productHolder.dumpProducts();
	}
	

	public void removeProducts() {
		productHolder.removeAllProducts();
	}

	/**
	 * The product starts as UNAVAILABLE, with limit orders only, a zero strike and default ticks;
	 * a NumberFormatException raised while building it is logged and turned into null.
	 */
	private Product createProduct(String symbol, String segmentID, ContractType ptype,
			BigDecimal cm) {
		try {
			Product prod = new Product(Segment.newSegment(segmentID, OasisRegistry.instance().exchangeId()));
			prod.setStatus(Status.UNAVAILABLE);
			prod.setValidOrders(new OrderType[]{OrderType.LIMIT});
			if(ptype != null) {
				prod.setType(ptype);
			}
			prod.setStrikePrice(Price.ZERO);
			prod.setPriceTicks(Ticks.getDefault());
			prod.setId(symbol);
			prod.setPointValueMultiplier(cm);
			return prod;
		} catch (NumberFormatException ex) {
			log.error(ex);
			return null;
		}
	}
	
	/**
	 * Marks the service stopped first, then removes subscriptions, handlers and products, then the
	 * helpers' subscriptions, and finally runs the market-data helper's cleanup.
	 */
	@Override
	public void stop() throws ServiceException {
		serviceStopped();
		unsubscribeEvents();
		clearHandlers();
		clearProducts();
		marketDataHelper.unsubscribeEvents();
		pdataHelper.unsubscribeEvents();
		marketDataHelper.cleanUp();
	}

	


	private void clearProducts() {
		productHolder.removeAllProducts();
	}

	/**
	 * Applies the status to every product through updateStatusForProd, which publishes an event
	 * for each product whose status changed.
	 */
	public void updateProductStatusFor(Status newConnectedStatus) {
		List<IProduct> list = getAllProducts();
		synchronized(list) {
			for(Iterator<IProduct> it = getAllProducts().iterator(); it.hasNext();){
				IProduct prod = it.next();
				updateStatusForProd(prod.getId(), newConnectedStatus);
			}
		}
		
	}
	


	/**
	 * Publishes an empty change set for the pid without checking that the product exists.
	 */
	@Override
	public void publishCurrentState(String pid) {
		ProductPropertiesChangeSet emptySet = new ProductPropertiesChangeSet(pid);
		InternalEventService.getInstance().publish(new ProductPropertiesChangedEvent(emptySet));
	}

	@Override
	public void publishChangesForProd(String pid) {
		try {
			publishChangesForProd(getProduct(pid));
		} catch (NoSuchProductException e) {
			log.error("", e);
		}
	}

	/**
	 * Republishes every property of the product as a change from null, so listeners redraw its
	 * full state.
	 */
	@Override
	public void publishChangesForProd(IProduct prod) {
		InternalEventService.getInstance().publish(new ProductPropertiesChangedEvent(getPropertiesAsChanges(prod)));
	}
	

	/**
	 * A null price counts as zero, so callers use one test for both missing and zero prices.
	 */
	private boolean isZero(Price lastPrice) {
		return lastPrice == null || lastPrice.isZero();
	}
	
	/**
	 * Out-parameters of calculatePriceChange: the scaled change and its percent of the reference
	 * price.
	 */
	static class UpdateContext{
		Price change;
		Price changePercent;
	}


	


	/**
	 * Returns all current properties of the product as changes from null.
	 */
	public ProductPropertiesChangeSet processChangesForSegmentStatus(IProduct product, TradingSessionStatus status) {
		return getPropertiesAsChanges(product);
	}


	/**
	 * Publishes a ProductPropertiesChangedEvent only when the status actually changed; the
	 * market-data request for a product leaving UNAVAILABLE is sent after that event.
	 */
	@Override
	public void updateStatusForProd(String pid, Status status) {
		try {
			Product product = getEditableProduct(pid);
			Status oldStatus = product.getStatus();
			ProductPropertyChange change = applyPropertyChange(product, ProductProperty.STATUS, status);
			if(change != null){
				ProductPropertiesChangeSet changeSet = new ProductPropertiesChangeSet(pid, change);
				InternalEventService.getInstance().publish(new ProductPropertiesChangedEvent(changeSet));
				
				if(oldStatus == Status.UNAVAILABLE){
					// the product just became available: request its market data
					updateMktDataProductInfo(product);
				}
			}
		} catch (NoSuchProductException e) {
			log.error("", e);
		}
	}
	
	/**
	 * Writes the status directly: unlike updateStatusForProd, it sends no change event, makes no
	 * move to the ready set and makes no market-data request.
	 */
	public void setStatus(String pid, Status status){
		try {
			Product prod = getEditableProduct(pid);
			prod.setStatus(status);
		} catch (NoSuchProductException e) {
			log.error("", e);
		}
	}
	
	/**
	 * Returns null for an unknown pid after logging it.
	 */
	public Quote newQuote(String pid) {
		try {
			return getEditableProduct(pid).newQuote();
		} catch (NoSuchProductException e) {
			log.error("", e);
			return null;
		}
	}


	/**
	 * An unknown pid is logged and the trades are dropped.
	 */
	@Override
	public void mergeInitialTrades(String pid, List<TradeDetails> initialTradesList) {
		try {
			Product product = getEditableProduct(pid);
			product.mergeInitialTrades(initialTradesList);
		} catch (NoSuchProductException e) {
			log.error("", e);
		}
	}

	
	/**
	 * Loads the mapping for the logged user from RestInstrumentService on first call. A
	 * WSException caches an empty map, so there is no further attempt for the life of this
	 * manager.
	 */
	private Map<String, List<String>> getSpotMapping() {
		if(spotMapping == null) {
			try {
				spotMapping = SingletonRegistry.getSingleton(RestInstrumentService.class).getSpotMapping(SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getLoggedUser());
				// Each loaded product listed under a spot is given that spot id, which
				// generateRates then uses; a product loaded after this first call gets no spot
				// from here.
				spotMapping.forEach((key, value) -> value.forEach(p -> {
					try {
						((Product)getProduct(p)).setSpot(key);
					} catch (NoSuchProductException e1) {
						// product not loaded: skip it
					}
				}));
			} catch (WSException e) {
				spotMapping = new HashMap<String, List<String>>();
			}
		}
		return spotMapping;
	}

}
