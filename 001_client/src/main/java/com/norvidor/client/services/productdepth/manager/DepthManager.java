/*
 * A service that reads the market depth and visible depth settings from preferences and keeps a
 * DepthSubscriptionHelper in step with them. start reads the preferences before it signals
 * readiness. notifyChange re-reads them and publishes a MarketDepthPreferencesChangedEvent. A
 * change in market depth makes the helper resubscribe with the new depth, and a change in visible
 * depth publishes a VisibleDepthChangeEvent. Subscribe and unsubscribe calls go straight to the
 * helper, which stop clears after announcing that the service has stopped.
 */
package com.norvidor.client.services.productdepth.manager;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationConstants;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.MarketDepthPreferencesChangedEvent;
import com.norvidor.client.events.internal.VisibleDepthChangeEvent;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.productdepth.interfaces.DepthService;
import com.norvidor.client.util.UserAvailableFunctions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DepthManager extends DefaultServiceImpl implements DepthService, Subscriber {

	private static final Log log = LogFactory.getLog( DepthManager.class);

	public static final String PROD_DEPTH_NODE_NAME = "ProdDepthView";
	public static final String MARKET_DEPTH_KEY = "SelectedMarketDepth";
	public static final String VISIBLE_DEPTH_KEY = "SelectedVisibleDepth";
	public static final String AGGREGATED_BOOK_KEY = "AggregatedBook";
    public static final boolean AGGREGATED_BOOK_PREFERENCE_DEFAULT = true;
    /**
     * The helper registers for its events when it is constructed, so that happens as soon as this
     * manager is created.
     */
    private final DepthSubscriptionHelper subscriptions = new DepthSubscriptionHelper();

    /**
     * Both fields are null until the first preference read. A null old value counts as a change,
     * so start always triggers a resubscription and a visible-depth event.
     */
    private Integer marketDepthSelected;
    private Integer visibleDepthSelected;
    
	public Integer getMarketDepthSelected() {
		return marketDepthSelected;
	}
	public Integer getInstrumentDepthSelected() {
        return visibleDepthSelected;
    }

    public boolean getAggregatedBookPreference(){
        OasisPreferences prefs = OasisPreferences.instance();
        // Read from preferences on every call, not cached.
        return prefs.getBoolean(DepthManager.PROD_DEPTH_NODE_NAME, DepthManager.AGGREGATED_BOOK_KEY, true);
    }

    public void start() throws ServiceException {
        // get the values from the preferences ...
		readFromPreferences();
		// Preferences are read first, so the helper already holds a depth when readiness is
		// announced.
		serviceReady();
    }

    
    public void stop() throws ServiceException {
    	serviceStopped();
        subscriptions.cleanUp();
    }


    private void sendEvent(GenericEvent evt){
        InternalEventService.getInstance().publish(evt);
    }
    
    public void subscribeToProduct(String pid, boolean aggregated, String requester){
        subscriptions.subscribeToProduct(pid, aggregated, requester);
    }
    
    public void unsubscribeFromProduct(String pid, boolean aggregated, String requester){
        subscriptions.unsubscribeFromProduct(pid, aggregated, requester);
    }


	/**
     * called when the preferences has changed
     */
    public void notifyChange(){
        readFromPreferences();
		// Published on every call, even when neither depth changed.
		sendEvent( new MarketDepthPreferencesChangedEvent(marketDepthSelected) );

    }

    private void readFromPreferences(){
    	
    	OasisPreferences prefs = OasisPreferences.instance();
    	Integer oldDepth = marketDepthSelected;
    	
    	// When no preference is stored, the default is the user's maximum market data depth.
    	marketDepthSelected = prefs.getInt(PROD_DEPTH_NODE_NAME,MARKET_DEPTH_KEY, getDefaultDepth());
    	// Compares by value, so re-reading an unchanged setting causes no resubscription.
    	if (oldDepth == null || !oldDepth.equals(marketDepthSelected)){
    		log.info("Depth preference changed from "+oldDepth + " to "+marketDepthSelected);
    		subscriptions.updateSubscriptionParams(marketDepthSelected);
    	}
    	
    	Integer oldVisibleDepth = visibleDepthSelected;
    	visibleDepthSelected = prefs.getInt(PROD_DEPTH_NODE_NAME,VISIBLE_DEPTH_KEY, ConfigurationConstants.PVI_DEPTH_DEFAULT);
    	if (oldVisibleDepth == null || !oldVisibleDepth.equals(visibleDepthSelected)){
    		log.info("Instrument Depth preference changed from "+oldVisibleDepth + " to "+visibleDepthSelected);
			sendEvent( new VisibleDepthChangeEvent(visibleDepthSelected) );
    	}
    }

	/**
	 * Looks up the UserAvailableFunctions singleton on each call.
	 */
	private int getDefaultDepth() {
		return SingletonRegistry.getSingleton(UserAvailableFunctions.class).getMaxMarketDataDepth();
	}

}
