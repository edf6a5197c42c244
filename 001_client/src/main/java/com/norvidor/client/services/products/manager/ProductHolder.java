package com.norvidor.client.services.products.manager;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.events.internal.ProgressIndicatorEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This provides to other services a consistent view of the full list of the available products in the system,
 * indexed by product id and by lower-cased product id. It also tracks the subscribed and ready products and
 * publishes the loading progress.
 */
final class ProductHolder
{
	private static final Log log = LogFactory.getLog(ProductHolder.class);
	
	/**
	 * Both maps must always change together: lookups by id go through lowercasePids, listings
	 * through prods. Ids that differ only in case share one lowercase entry, and the last one
	 * added wins.
	 */
	private ConcurrentHashMap<String, Product> prods;     // pid -> Product
	private ConcurrentHashMap<String,Product> lowercasePids; // normalized pid -> Product
	
	/**
	 * Contract types are only ever added; removing products leaves their types here.
	 */
	private Set<ContractType> contractTypes;
	private Set<String> subscribedPids;
	private Set<String> readyPids;
	/**
	 * Once true, progress events stop for good; nothing here resets it, not even
	 * removeAllProducts.
	 */
	private volatile boolean loadingCompletionSignalled = false;
	
	public ProductHolder()
	{
		contractTypes = new CopyOnWriteArraySet<ContractType>();
		subscribedPids = new CopyOnWriteArraySet<String>();
		readyPids = new CopyOnWriteArraySet<String>();

		prods = new ConcurrentHashMap<String, Product>();
		lowercasePids = new ConcurrentHashMap<String, Product>();
	}
	
	public Set<ContractType> getAllContractTypes()
	{
		return Collections.unmodifiableSet( this.contractTypes);
	}
	
	/**
	 * Lookup is case-insensitive. A null id, or one with no match, throws NoSuchProductException
	 * rather than returning null.
	 */
	public Product getProductByID( final String pID)
	throws NoSuchProductException
	{
		Product prod = null;
		if( pID != null)
			prod = lowercasePids.get( pID.toLowerCase());
		if( prod == null)
			throw new NoSuchProductException( pID + " ");
		return prod;
	}

	/**
	 * Put in the internal products maps the product with its PID and lower-cased PID, and register its contract type.
	 * 
	 * @param prod - product to add and hold
	 */
	private void addProduct(final Product prod)
	{
		prods.put( prod.getId(), prod);
		lowercasePids.put( prod.getId().toLowerCase(), prod);
		contractTypes.add( prod.getType());		
	}
	
	/**
	 * readyPids is a set, so marking the same product ready twice counts it once.
	 */
	public void moveToReady( final Product prod)
	{
		this.readyPids.add( prod.getId());
		sendIndicator();
	}
	
	/**
	 * Add product ids to subscription list. The progress indicator compares the count of ready products against this list.
	 * 
	 * @param pid Product ID to be added to this subscription list
	 */
	public void addSubscribedPid( final String pid)
	{
		this.subscribedPids.add( pid);
	}

	/**
	 * Subscribing after completion has been signalled does not restart progress events.
	 */
	public void addSubscribedPid( final Collection<String> pids)
	{
		this.subscribedPids.addAll( pids);;
	}
	
	/**
	 * Example: 3 ready of 5 subscribed publishes an in-progress event. At 5 of 5 the completion
	 * text is appended, the final flag is true and later calls publish nothing. Completion
	 * requires the two counts to be exactly equal.
	 */
	private void sendIndicator()
	{
		if( loadingCompletionSignalled)
			return;
		
		String msg = String.format( Lang.instance().getLocalString( I18N.startup_loaded_contracts), (Integer)this.readyPids.size(), (Integer)subscribedPids.size());
		if( this.readyPids.size() == this.subscribedPids.size())
		{
			msg += ( " " + String.format( Lang.instance().getLocalString( I18N.startup_loaded_all_contracts)));
			loadingCompletionSignalled = true;
		}
		
		InternalEventService.getInstance().publish( new ProgressIndicatorEvent( msg, false, this.readyPids.size() == this.subscribedPids.size()));
	}
	
	/**
	 * Update locally a copy of the data holder for product data with information obtained from service source.
	 * If the product was already in this cache, its fields are updated (only the halted flag when the new product has no exchange code).
	 * If the product was not previously in the cache and has an exchange code, it's added in here.
	 * 
	 * @param prod Product to being updated/added to the local cache.
	 */
	public void addOrReplaceProduct( final Product prod)
	{
		// An empty exchange code marks a status-only update: it may change the halted flag of a
		// known product but never adds a new one.
		Product oldProd = prods.get( prod.getId());
		if( oldProd == null)
		{
			if( prod.getSegment().getExchangeCode().isEmpty() == false)
				addProduct( prod);
			else
				log.error("Trying to update the status of an unlisted product !");
		}
		else
		{
			if( prod.getSegment().getExchangeCode().isEmpty())
			{
				oldProd.setHalted( prod.isHalted());
				log.info("Updated product '" + oldProd.getId() + "' to halted=" + oldProd.isHalted());
			}
			else
			{
				// Fields are copied onto the existing instance so code holding that reference sees
				// the update. Spreads and strike price that prod lacks are removed, not kept.
				oldProd.setValidTifs( prod.getValidTifs());
				oldProd.setType( prod.getType());
				if(prod.getMinSpread() != null){
					oldProd.setMinSpread( prod.getMinSpread());
				}else{
					oldProd.removeProperty(ProductProperty.MIN_SPREAD);
				}
				if(prod.getMaxSpread() != null){
					oldProd.setMaxSpread( prod.getMaxSpread());
				}else{
					oldProd.removeProperty(ProductProperty.MAX_SPREAD);
				}
				oldProd.setMinSize( prod.getMinSize()); 
				oldProd.setMinLotSize(prod.getMinLotSize());
				oldProd.setMaxLotSize(prod.getMaxLotSize());
				oldProd.setMaxSize( prod.getMaxSize());
				oldProd.setValidOrders( prod.getValidOrders()); 
				
				if (prod.getStrikePrice() != null)
				{
					oldProd.setStrikePrice( prod.getStrikePrice());
				}
				else
				{
					oldProd.removeProperty(ProductProperty.STRIKEPRICE);
				}
				
				oldProd.setStrikeCurrency( prod.getStrikeCurrency());
				oldProd.setPriceTicks( prod.getPriceTicks());
				oldProd.setSizeTicks( prod.getSizeTicks());
				oldProd.setCantDecimalesPrice( prod.getPriceDecimalPlaces());
				oldProd.setCantDecimalesSize( prod.getSizeDecimalPlaces());
				oldProd.setPointValueMultiplier( prod.getPointValueMultiplier());
				oldProd.setMonth( prod.getMonth());
				oldProd.setYear( prod.getYear());
				oldProd.setStatus( prod.getStatus());
				oldProd.setIsAvailableTheBookOption( prod.isBookOptionAvailable());
				oldProd.setOrder( prod.getOrder());
				oldProd.setAllOrNone( prod.isAllOrNone()); 
				oldProd.setLastTradingDay( prod.getLastTradingDay());
				oldProd.setBlockTradeAllowed( prod.isBlockTradeAllowed());
				if( prod.getUnderlying() != null)
					oldProd.setUnderlying( prod.getUnderlying());
				else
					oldProd.setUnderlying( null);
				oldProd.setRFQAllowed( prod.isRFQAllowed());
				oldProd.setTradingSession( prod.getTradingSession());
				oldProd.setPriceType( prod.getPriceType());
			}
		}
	}
	
	/**
	 * Silently attempts to remove the product and it's indexes.
	 * @param product Product to remove locally
	 */
	public void removeProduct( final Product product)
	{
		// Subscribed and ready ids and contract types are left untouched.
		prods.remove( product.getId());
		lowercasePids.remove( product.getId().toLowerCase());
	}
	
	/**
	 * @param pID
	 * @return whether the product with the given pid is already loaded.
	 */
	public boolean containsProduct( final String pID)
	{
		return lowercasePids.containsKey( pID.toLowerCase());
	}
	
	/**
	 * @return a Map of all currently loaded products keyed by product id.
	 */
	public ConcurrentHashMap<String, Product> getAllProducts()
	{
		// Returns the live map, not a copy; changes made through it skip the lowercase index and
		// the contract types.
		return prods;
	}
	
	/**
	 * @return a list of ids of all the currently loaded products.
	 */
	public List<String> getAllProductIDs()
	{
		// Snapshot copy, so callers may iterate while products are added or removed.
		return new ArrayList<String>( prods.keySet());
	}
	
	public void removeAllProducts()
	{
		prods.clear();
		lowercasePids.clear();
	}
	
	//------------------------------------------------------------------------------------
	//                          D U M P   S U P P O R T
	//------------------------------------------------------------------------------------
	
	/**
	 * For debugging purposes only. Dump this products map in internal memory, i.e. to a String.
	 * @return String with all the products in the map returned by pid as key.
	 */
	public String dumpProducts()
	{
		StringBuilder sb = new StringBuilder( "\nProductHolder ===============\n\n");
		List<String> pids = getAllProductIDs();
		Product prod;
		for( String pid:pids)
		{
			prod = prods.get( pid);
			sb.append( pid).append( "=").append( prod.getStatus()).append( "/").append( prod.getOrder()).append( "\n");
		}
		sb.append( "=============================\n");
		return sb.toString();
	}
}
