/*
 * Sorts product ids into three persisted sets (new, known and ignored), each a FileProductsHolder
 * singleton from the registry, next to a per-screen map of an Integer per id. The constructor
 * subscribes to AllProductsFromServerLoadedEvent. When that event arrives, inform fetches every
 * product and computeArrivals picks the available ids found in none of the three sets. Each of
 * those ids is moved into the new set, and then either one alert event or one ProductAddedEvent
 * per id is published, depending on the automatic-update setting. The move methods run inline
 * through execute, so the sets are updated before anything is published, while save and delete act
 * on the three backing files.
 */
package com.norvidor.client.services.products.manager;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.AllProductsFromServerLoadedEvent;
import com.norvidor.client.events.internal.NewProductsArrivedEvent;
import com.norvidor.client.events.internal.ProductAddedEvent;
import com.norvidor.client.services.products.interfaces.ProductsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductsForUpdateAdmin implements Subscriber {
	private Executor executor;
	
    private static final Log log = LogFactory.getLog(ProductsForUpdateAdmin.class);
    List<String> productsToAdd = new ArrayList<String>();
        
	/**
	 * Subscribes to one event type only, and wraps the eventing layer's InvalidEventTypeException
	 * as ServiceException so the constructor handles a single failure type.
	 */
	private void subscribeEvents () throws ServiceException {
		try {
			InternalEventService.getInstance ().subscribe (AllProductsFromServerLoadedEvent.class, this);
		} catch (InvalidEventTypeException e) {
			throw new ServiceException (e);
		}
	}
	
	/**
	 * Builds a single-thread executor whose thread is named PUA-persister, so its work can be told
	 * apart in logs and thread dumps.
	 */
	private void initExecutor() {
		ThreadFactory tf = new ThreadFactory () {
			 public Thread newThread(Runnable r) {
		         return new Thread (r, "PUA-persister");
		     }
		};
		
		executor = Executors.newSingleThreadExecutor (tf);
	}
	
	/**
	 * The executor is created before subscribing, and a subscription failure is logged and
	 * swallowed, so construction still completes without the subscription.
	 */
	public ProductsForUpdateAdmin () {
		try {
			initExecutor ();
			subscribeEvents ();
		} catch (ServiceException e) {
			log.error (e, e);
		}
	}
	
	public KnownProductsHolder getKnownProducts () {
		return SingletonRegistry.getSingleton (KnownProductsHolder.class);
	}
	
	public IgnoredProductsHolder getIgnoredProducts () {
		return SingletonRegistry.getSingleton (IgnoredProductsHolder.class);
	}
	
	public NewProductsHolder getNewProducts () {
		return SingletonRegistry.getSingleton (NewProductsHolder.class);
	}
	
	public ConcurrentHashMap<String, Integer> getProductsInScreen () {
		return SingletonRegistry.getSingleton (ProductInScreenHolder.class).getProducts ();
	}
	
    /**
     * Writes the new, known and ignored sets in that order, each to its own file by handing the
     * holder its own values, then logs the total elapsed milliseconds; one local serves all three
     * because they share the FileProductsHolder type.
     */
    public void save() {
        log.info("save()");
        long t0 = System.currentTimeMillis();
        FileProductsHolder holder = SingletonRegistry
                .getSingleton(NewProductsHolder.class);
        holder.saveIntoFile (holder.getValues());
        holder = SingletonRegistry.getSingleton(KnownProductsHolder.class);
        holder.saveIntoFile(holder.getValues());
        holder = SingletonRegistry.getSingleton(IgnoredProductsHolder.class);
        holder.saveIntoFile(holder.getValues());
        long t1 = System.currentTimeMillis();
        log.info("save() took " + (t1 - t0) + " ms.");
        
    }
    
    /**
     * Deletes the backing file of the same three holders, in the same order as save.
     */
    public void delete() {
        FileProductsHolder holder = SingletonRegistry
                .getSingleton(NewProductsHolder.class);
        holder.deleteFile();
        holder = SingletonRegistry.getSingleton(KnownProductsHolder.class);
        holder.deleteFile();
        holder = SingletonRegistry.getSingleton(IgnoredProductsHolder.class);
        holder.deleteFile();
    }
    
	public void cleanProductsInScreen (Collection<String> prods) {
		SingletonRegistry.getSingleton (ProductInScreenHolder.class).clean (prods);
	}

	private void addToKnownProducts (String symbol) {
		SingletonRegistry.getSingleton (KnownProductsHolder.class).add (symbol);
	}
       
	public void addOneToProductsInScreen (String symbol) {
		SingletonRegistry.getSingleton (ProductInScreenHolder.class).add (symbol);
	}
	
	private void addToIgnoredProducts (String symbol) {
		SingletonRegistry.getSingleton (IgnoredProductsHolder.class).add (symbol);
	} 

	private void addToNewProducts (String symbol) {
		SingletonRegistry.getSingleton (NewProductsHolder.class).add (symbol);
	} 

	private void removeFromKnownProducts (String symbol) {
		SingletonRegistry.getSingleton (KnownProductsHolder.class).remove (symbol);
	} 
	
	
	public void removeOneFromProductsInScreen (String symbol) {
		SingletonRegistry.getSingleton (ProductInScreenHolder.class).remove (symbol);
	}
	
	private void removeFromNewProducts (String symbol) {
		SingletonRegistry.getSingleton (NewProductsHolder.class).remove (symbol);
	}  
	
	private void removeFromIgnoredProducts (String symbol) {
		SingletonRegistry.getSingleton (IgnoredProductsHolder.class).remove (symbol);
	}
	
	private ProductsService getProductsService () throws ServiceException {
		return ServiceManager.getInstance ().getService (ProductManager.class);
	}	
	
	/**
	 * Removes the id from the known and ignored sets before adding it to the new set, so this call
	 * leaves it in only the target set; moveToKnown and moveToIgnored follow the same pattern for
	 * their own target.
	 */
	public void moveToNew (final String symbol) {
		Runnable r = new Runnable () {
			
			@Override
			public void run () {
				removeFromKnownProducts (symbol);
		        removeFromIgnoredProducts (symbol);
		        addToNewProducts (symbol);
			}
		};
		execute (r);
	}
	
	public void moveToKnown (final String symbol) {
		Runnable r = new Runnable () {
			
			@Override
			public void run () {
				removeFromNewProducts (symbol);
				removeFromIgnoredProducts (symbol);
				addToKnownProducts (symbol);
			}
		};
		execute (r);
	}
	
	public void moveToIgnored (final String symbol) {
		Runnable r = new Runnable () {
			
			@Override
			public void run () {
				removeFromNewProducts (symbol);
				removeFromKnownProducts (symbol);
				addToIgnoredProducts (symbol);
			}
		};
		execute (r);
	}
	
	// Runs the task synchronously on the calling thread
	private void execute (Runnable e) {
		// Because the task runs inline, a move method's set changes are done by the time it
		// returns, which advertiseArrivals counts on before it publishes.
		e.run ();
	}
	
	/**
	 * Any other event type is ignored, and a ServiceException from fetching products or reading
	 * the update setting is logged, so those arrivals are not announced.
	 */
	@Override
	public void inform (GenericEvent event) {
		if (event instanceof AllProductsFromServerLoadedEvent) {
			try {
				advertiseArrivals ();
			} catch (ServiceException e) {
				log.error (e, e);
			}
		}
	}
	
	/**
	 * Returns ids in the input order; a product counts as new when its status is not UNAVAILABLE
	 * and its id is in none of the three sets. For example, with A available and unseen, B
	 * UNAVAILABLE and C already ignored, the result is [A].
	 */
	private List<String> computeArrivals (List<IProduct> allProducts) {
		KnownProductsHolder knownProds = getKnownProducts ();
		NewProductsHolder newProds = getNewProducts ();
		IgnoredProductsHolder ignoredProds = getIgnoredProducts ();
		
		List<String> arrivals = new ArrayList<String> ();
        
		for (IProduct prod : allProducts) {
			String id = prod.getId ();
			
			if (prod.getStatus () != Status.UNAVAILABLE && !newProds.contains (id) && !knownProds.contains (id) && !ignoredProds.contains (id)) {
				arrivals.add (id);
			}
		}
		
		return arrivals;
	}
	
	private void advertiseArrivals () throws ServiceException {
		List<IProduct> allProducts = getProductsService ().getAllProducts ();
		List<String> arrivals = computeArrivals (allProducts);
		
		// With no arrivals nothing is moved and no event is published, so listeners never receive
		// an empty list.
		if (arrivals.size () != 0) {
			for (String pid : arrivals) {
				moveToNew (pid);
			}
			
			informNewProducts (arrivals);
		}
	}
	
	/**
	 * With automatic update off, a single NewProductsArrivedEvent carries the whole list for an
	 * alert; with it on, each id is published separately as a ProductAddedEvent.
	 */
	private void informNewProducts (List<String> difference) throws ServiceException {
        boolean isEnabledAutomaticProductsUpdate = getProductsService ().isAutomaticProductsUpdateSelected ();
        
		if (!isEnabledAutomaticProductsUpdate) {
            showAlertFor(difference);
		} else {
			notifyViewsWithNewProds( difference);
		}
	}

	private void notifyViewsWithNewProds(List<String> prods) {
		Iterator<String> it = prods.iterator ();
		
		while (it.hasNext ()) {
			String pid = it.next ();
			addNewProductToViews (pid);
		}
	}
	
	/**
	 * Each id is looked up again through the products service; an id it no longer knows is logged
	 * and skipped, so the remaining ids in the loop are still published.
	 */
	private void addNewProductToViews (String pid) {
		try {
			InternalEventService.getInstance ().publish (new ProductAddedEvent (getProductsService ().getProduct (pid)));
		} catch (NoSuchProductException e) {
			log.error (e);
		} catch (ServiceException e) {
			log.error (e, e);
		}
	}
	
    private void showAlertFor(Collection<String> prods) {
        InternalEventService.getInstance().publish(new NewProductsArrivedEvent (prods));
    }
}
