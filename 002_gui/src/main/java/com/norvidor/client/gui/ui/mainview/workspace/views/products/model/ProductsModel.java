/*
 * Keeps the ids of the products shown in one products table view and manages the market data,
 * depth and position subscriptions for those products. The private constructor builds one handler
 * per event type and subscribes to service ready and not-ready events; newInstance then registers
 * the model with MarketDataSubscriptionHelper as a product change observer. The event services
 * call inform, which passes each event to its handler through HandlersManagerClient.
 * askForInitialData waits for the order service, orders the matching products by the user's saved
 * positions, fills the table on the Swing thread and then reports the view as loaded. removeView
 * drops the market data subscriptions and every event subscription, then releases the view.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.tradingsession.PhaseChangedEvent;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.ServiceSync;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.ApplicationPropertyChangedEvent;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.DecimalsEvent;
import com.norvidor.client.events.internal.DepthChangeEvent;
import com.norvidor.client.events.internal.MarketDataRqRejectEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.events.internal.PositionReportRealTimeInternalEvent;
import com.norvidor.client.events.internal.ProductAddedEvent;
import com.norvidor.client.events.internal.ProductDataRqRejectEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.events.internal.ProductsToEnableOrDisableEvent;
import com.norvidor.client.events.internal.VisibleDepthChangeEvent;
import com.norvidor.client.gui.events.internal.ProductTableChangedEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.model.handler.AccountServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.DecimalsChangedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.EnableOrDisableProductsHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.MarketDataRqRejectHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.PhaseChangedEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.PositionChangedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.ProductAddedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.ProductDataRqRejectHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.ProductPropertiesChangedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers.SegmentStatusEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.position.interfaces.PositionService;
import com.norvidor.client.services.position.manager.PositionManager;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.services.products.helpers.MarketDataSubscriptionHelper;
import com.norvidor.client.services.products.interfaces.ProductChangeObserver;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.CoreServiceUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Model for {@link ProductsViewImpl}
 * 
 * 
 */
public class ProductsModel extends DefaultModel<ProductsView> implements ProductChangeObserver {

	private static final Log log = LogFactory.getLog(ProductsModel.class);

	/**
	 * Set to null by removeView; decimalsChanged checks for that case and logs a warning instead
	 * of calling the view.
	 */
	private ProductsViewImpl view;
	private final InternalEventService intEvtService; 
	/**
	 * Maps event classes to handlers; inform passes on only those events for which a handler was
	 * added here in initHandlers.
	 */
	private HandlersManagerClient handlersManagers;
	private ProductAddedHandler  productAddedHandler; 
  	private DecimalsChangedHandler decimalsChangedHandler;
  	private ProductDataRqRejectHandler prodDataRqRejectHandler;
  	private PositionChangedHandler positionChangedHandler; 
  	private ProductPropertiesChangedHandler productPropertiesChangedHandler;
  	private ServiceAvailableHandler servAvailHndlr;
  	private AccountServiceAvailableHandler accountServAvailHndlr;
  	private ServiceUnavailableHandler servUnavailHndlr;
  	private EnableOrDisableProductsHandler enableOrDisableProductsHandler; 
	private SegmentStatusEventHandler segmentStatusEventHandler;
	private PhaseChangedEventHandler tradingSessionPhaseEventHandler;

  	/**
  	 * Account whose positions are subscribed for the products in this view; null means no account
  	 * is selected, and ensureAccountSelectedAndPositionSubscribed also treats "-" as no selection.
  	 */
  	private String selectedAccount = null;
  	private String reqIDPositionRelated = null;
  	
	/**
	 * Ids in insertion order, without duplicates because every add checks indexOf first. Being
	 * copy-on-write, the iterations in removeView and cleanProductsModel run over a snapshot even
	 * if the list changes during the loop.
	 */
	private final List<String> productsIds;

	private MarketDataRqRejectHandler marketDataRqRejectHandler;
	private DepthUpdateHandler depthUpdateHandler;
	
	private VisibleDepthChangeHandler visibleDepthHandler;

	
	
	/**
	 * Private so construction goes through newInstance, which registers the model as an observer
	 * only after its handlers and service subscriptions exist.
	 */
	private ProductsModel(ProductsViewImpl view) {
		this.view = view;
		this.productsIds = new CopyOnWriteArrayList<String>();
		this.intEvtService = InternalEventService.getInstance();
		// Runs after the view is assigned because the service availability handlers are built with
		// getView(). Handlers exist before subscribing, so inform can dispatch a service event
		// that arrives at once.
		initHandlers();
		subscribeManagersEvents();

	}

	/**
	 * Registration with the market data helper happens here rather than in the constructor, so the
	 * observer handed over is fully built.
	 */
	public static ProductsModel newInstance(ProductsViewImpl view) {
		ProductsModel pm = new ProductsModel(view);
		pm.registerWithProductManager();
		return pm;
	}

	/**
	 * Returns null when the service manager throws ServiceException, after logging the error.
	 */
	private DepthManager getDepthService() {
		DepthManager depthSrv = null;
		try {
			depthSrv = ServiceManager.getInstance().getService(DepthManager.class);
		} catch (ServiceException e) {
			log.error("", e);
		}
		return depthSrv;
	}
	
	
	
	/**
	 * One handler per event type; the properties handler is registered for two types, and
	 * ServiceReadyEvent gets two handlers, one watching ProductManager and one watching
	 * UserAccountsManager.
	 */
	@Override
	public void initHandlers() {
		this.handlersManagers = new HandlersManagerClient();
		productAddedHandler = new ProductAddedHandler(this);
		handlersManagers.addHandlerFor(productAddedHandler, ProductAddedEvent.class);
		marketDataRqRejectHandler = new MarketDataRqRejectHandler();
		handlersManagers.addHandlerFor(marketDataRqRejectHandler, MarketDataRqRejectEvent.class);

		prodDataRqRejectHandler = new ProductDataRqRejectHandler();
		handlersManagers.addHandlerFor(prodDataRqRejectHandler, ProductDataRqRejectEvent.class);
		positionChangedHandler = new PositionChangedHandler(this);
		handlersManagers.addHandlerFor(positionChangedHandler, PositionReportRealTimeInternalEvent.class);
		productPropertiesChangedHandler = new ProductPropertiesChangedHandler(this);
		handlersManagers.addHandlerFor(productPropertiesChangedHandler, ProductPropertiesChangedEvent.class);
		handlersManagers.addHandlerFor(productPropertiesChangedHandler, ApplicationPropertyChangedEvent.class);
		servAvailHndlr = new ServiceAvailableHandler(getView(), ProductManager.class);
		handlersManagers.addHandlerFor(servAvailHndlr, ServiceReadyEvent.class);
		accountServAvailHndlr = new AccountServiceAvailableHandler(getView(),  UserAccountsManager.class);
		handlersManagers.addHandlerFor(accountServAvailHndlr, ServiceReadyEvent.class);
		servUnavailHndlr = new ServiceUnavailableHandler(getView(), ProductManager.class);
		handlersManagers.addHandlerFor(servUnavailHndlr, ServiceNotReadyEvent.class);
		enableOrDisableProductsHandler = new EnableOrDisableProductsHandler(this);
		handlersManagers.addHandlerFor(enableOrDisableProductsHandler, ProductsToEnableOrDisableEvent.class);
		segmentStatusEventHandler = new SegmentStatusEventHandler(this);
		handlersManagers.addHandlerFor(segmentStatusEventHandler, MarketStatusEvent.class);
		tradingSessionPhaseEventHandler = new PhaseChangedEventHandler(this);
		handlersManagers.addHandlerFor(tradingSessionPhaseEventHandler, PhaseChangedEvent.class);
		decimalsChangedHandler = new DecimalsChangedHandler(this);
		handlersManagers.addHandlerFor(decimalsChangedHandler, DecimalsEvent.class);
		depthUpdateHandler = new DepthUpdateHandler(this);
		handlersManagers.addHandlerFor(depthUpdateHandler, DepthChangeEvent.class);
		visibleDepthHandler = new VisibleDepthChangeHandler(this);
		handlersManagers.addHandlerFor(visibleDepthHandler, VisibleDepthChangeEvent.class);

	}

	/**
	 * Removes handlers from the manager; the event-service subscriptions that feed inform are
	 * removed separately by unSubscribeEvents.
	 */
	@Override
	public void clearHandlers() {
		handlersManagers.removeThisHandler(productAddedHandler);
		handlersManagers.removeThisHandler(prodDataRqRejectHandler);
		handlersManagers.removeThisHandler(positionChangedHandler);
		handlersManagers.removeThisHandler(productPropertiesChangedHandler);
		handlersManagers.removeThisHandler(servAvailHndlr);
		handlersManagers.removeThisHandler(accountServAvailHndlr);
		handlersManagers.removeThisHandler(servUnavailHndlr);
		handlersManagers.removeThisHandler(enableOrDisableProductsHandler);
		handlersManagers.removeThisHandler(segmentStatusEventHandler);
		handlersManagers.removeThisHandler(tradingSessionPhaseEventHandler);
		handlersManagers.removeThisHandler(decimalsChangedHandler);
		handlersManagers.removeThisHandler(depthUpdateHandler);
	}
	/**
	 * Both buffer calls only forward to the product-properties handler, which holds the buffering
	 * state.
	 */
	public void startBuffer() {
		productPropertiesChangedHandler.startBuffer();
	}
	public void stopBuffer() {
		productPropertiesChangedHandler.stopBuffer();
	}

	/**
	 * Only stored and returned by this class; the value is set and read by callers.
	 */
	public String getReqIDPositionRelated(){
		return this.reqIDPositionRelated;
	}

	public void setReqIDPositionRelated(String reqIDPositionRelated){
		this.reqIDPositionRelated = reqIDPositionRelated;
	}

	/**
	 * Teardown order: cancel the market data subscription of every product, tell the helper this
	 * observer is loaded, drop all event subscriptions, then clear the view before delegating. The
	 * product id list itself is left as it is.
	 */
	@Override
	public void removeView(ProductsView view) throws ApplicationException {

		Iterator<String> it = productsIds.iterator();
		MarketDataSubscriptionHelper marketDataHelper = MarketDataSubscriptionHelper.instance();
		while(it.hasNext()){
			String pid = it.next();
			marketDataHelper.removeSubscription(pid);
		}
		// A view closed before its data loaded must not keep holding back the market data requests
		// of the other views.
		marketDataHelper.productChangeObserverLoaded(this);
		
		// unSubscribeEvents leaves the service ready and not-ready pair, which was subscribed in
		// the constructor, so that pair is removed just after.
		unSubscribeEvents();
		try {
			this.intEvtService.unsubscribe(ServiceReadyEvent.class, this);
			this.intEvtService.unsubscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e,e);
		}
        log.debug("Successfully unsubscribed from events."); 
        // From here on decimalsChanged logs a warning instead of reaching the view.
        this.view = null;
		super.removeView(view);
	}

	public void decimalsChanged() {
		if (this.view != null) {
			this.view.decimalsChanged();
		} else {
			log.warn("ProductsModel has no view ! ");
		}
	}

	
	/**
	 * MarketStatusEvent comes through EventService, the other types through the internal event
	 * service. All calls share one try block, so if one subscription throws, the rest are skipped
	 * and only an error is logged.
	 */
	@Override
	public void subscribeEvents() {
		try {
			this.intEvtService.subscribe(ProductAddedEvent.class, this);
			this.intEvtService.subscribe(ProductDataRqRejectEvent.class, this);
			this.intEvtService.subscribe(MarketDataRqRejectEvent.class, this);
			this.intEvtService.subscribe(PositionReportRealTimeInternalEvent.class, this);
			this.intEvtService.subscribe(ProductTableChangedEvent.class, this);
			this.intEvtService.subscribe(ProductPropertiesChangedEvent.class, this);
			this.intEvtService.subscribe(ProductsToEnableOrDisableEvent.class, this);
			this.intEvtService.subscribe(DecimalsEvent.class, this);
			EventService.getInstance().subscribe(MarketStatusEvent.class, this);
			this.intEvtService.subscribe(PhaseChangedEvent.class, this);
			this.intEvtService.subscribe(ApplicationPropertyChangedEvent.class, this);
			this.intEvtService.subscribe(DepthChangeEvent.class, this);
			this.intEvtService.subscribe(VisibleDepthChangeEvent.class, this);
			

		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}
		
	}

	
	/**
	 * Kept apart from subscribeEvents and called from the constructor, so service availability
	 * events reach the model from the start.
	 */
	public void subscribeManagersEvents(){
		try{
	    	this.intEvtService.subscribe(ServiceReadyEvent.class, this);
	    	this.intEvtService.subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e,e);
		}		
	}
	
	/**
	 * Mirrors subscribeEvents; here too a throwing call skips the remaining unsubscriptions in the
	 * block.
	 */
	@Override
	public void unSubscribeEvents() {
		try {
			 this.intEvtService.unsubscribe(ProductAddedEvent.class, this);
			 this.intEvtService.unsubscribe(ProductDataRqRejectEvent.class, this);
			 this.intEvtService.unsubscribe(MarketDataRqRejectEvent.class, this);
			 this.intEvtService.unsubscribe(PositionReportRealTimeInternalEvent.class, this);
			 this.intEvtService.unsubscribe(ProductTableChangedEvent.class, this);
			 this.intEvtService.unsubscribe(ProductPropertiesChangedEvent.class, this);
			 this.intEvtService.unsubscribe(ProductsToEnableOrDisableEvent.class, this);
			 this.intEvtService.unsubscribe(DecimalsEvent.class, this);
			 EventService.getInstance().unsubscribe(MarketStatusEvent.class, this);
			 this.intEvtService.unsubscribe(PhaseChangedEvent.class, this);
			 this.intEvtService.unsubscribe(ApplicationPropertyChangedEvent.class, this);
			 this.intEvtService.unsubscribe(DepthChangeEvent.class, this);
			 this.intEvtService.unsubscribe(VisibleDepthChangeEvent.class, this);
			 
	   	} catch (InvalidEventTypeException e) {
	    		log.error(e,e);
		}
	}

	/**
	 * Events of a subscribed type that have no registered handler are ignored rather than passed
	 * to updateEvent.
	 */
	@Override
	public void inform(GenericEvent event) {
		if (handlersManagers.hasHandlerFor(event)) {
			this.handlersManagers.updateEvent(event);
		}
	}

	/**
	 * Returns the live list, not a copy; callers such as changeSelectedAccount and
	 * ensurePositionSubscribed pass it straight to the position service.
	 */
	public List<String> getProducts() {
		return this.productsIds;
	}

	public ProductsViewImpl getView() {
		return view;
	}

	/**
	 * Product id to the aggregated flag of each depth subscription made through this model. A key
	 * being present means subscribed; the value keeps which kind, so unsubscribeDepth cancels the
	 * same kind that was requested.
	 */
	private Map<String, Boolean> depthSubscriptions = new HashMap<>();
	
	/**
	 * Whether depth is subscribed for the product, either aggregated or not
	 */
	public boolean hasDepth(String pid) {
		return depthSubscriptions.containsKey(pid);
	}
	
	
	/**
	 * The entry is written after the service call and replaces any earlier one:
	 * subscribeDepth("X", true) then subscribeDepth("X", false) leaves X mapped to false.
	 */
	public void subscribeDepth(String pid, boolean aggregated) {
		log.info("subscribeDepth("+pid+(aggregated?", A" : ", NA"));
		getDepthService().subscribeToProduct(pid, aggregated, "IVI");
		depthSubscriptions.put(pid, aggregated);
	}

	/**
	 * @return true if a depth subscription existed and was cancelled
	 */
	public boolean unsubscribeDepth(String pid) {
		log.info("unsubscribeDepth("+pid+")");
		Boolean aggregated = depthSubscriptions.remove(pid);
		if (aggregated != null) {
			log.info("Actually cancelling depth  subscription ("+pid+", "+ (aggregated ? "A" : "NA"));
			getDepthService().unsubscribeFromProduct(pid, aggregated, "IVI");
			return true;
		}
		return false;
	}
	
	/**
	 * Iterates the copy from getActiveDepthSubscriptions, because unsubscribeDepth removes map
	 * entries and removing from the live key set while iterating it would throw
	 * ConcurrentModificationException.
	 */
	public void unsubscribeDepthAll() {
		log.info("unsubscribeDepthAll");
		getActiveDepthSubscriptions().forEach(pid -> unsubscribeDepth(pid));
	}
	
	/**
	 * Switches every active depth subscription to the given kind by cancelling with the old flag
	 * and subscribing again. Example: {A=true, B=false} with resubscribeDepth(false) cancels A as
	 * aggregated and B as not aggregated, then leaves {A=false, B=false}; B is resubscribed even
	 * though its kind does not change.
	 */
	public void resubscribeDepth(boolean aggregated) {
		getActiveDepthSubscriptions().forEach(pid -> {
			if (unsubscribeDepth(pid)) {
				subscribeDepth(pid, aggregated);
			}
		});
	}
	
	public Set<String> getActiveDepthSubscriptions() {
		return new HashSet<>(depthSubscriptions.keySet());
	}
	
	/**
	 * The product is looked up afresh by id and passed to the view, which redraws its depth.
	 */
	public void refreshDepth(String pid) {
		IProduct prod = getProductFromService(pid);
		view.refreshDepth(prod);
	}

	/**
	 * Makes up to two requests: an account-specific one when an account is selected, and a
	 * per-product one when the position-per-product column is shown. Disabled products are
	 * skipped, as addSymbolToSubscriptions also skips them, so they get neither positions nor
	 * market data.
	 */
	private void askPositionFor(IProduct prod) {

		if (productDisabled(prod)) { // don't ask for position for disabled products
			return;
		}
		if (selectedAccount != null) {
			subscribeToPositionFor(prod.getId(), selectedAccount);
		}
		if (isDisplayedPPPIColumn()) {
			subscribeToPositionFor(prod.getId());
		}

	}

	/**
	 * @return whether the position per product column is shown in the view
	 */
	private Boolean isDisplayedPPPIColumn() {
		Boolean result = Boolean.FALSE;
		Enumeration<TableColumn> enumerationColumn = view.getTableColumns();
		while (enumerationColumn.hasMoreElements()) {
			String nameCol = enumerationColumn.nextElement().getHeaderValue().toString();
			if (nameCol.equals(TableProductProp.POSITION_PER_PRODUCT.getName())) {
				result = Boolean.TRUE;
				break;	
			}
		}		
		return result;
	}

	/**
	 * Position of the product for the currently selected account.
	 */
	public RealtimePositionData getPositionDataFromServiceFor(String pid, String acc) {
		RealtimePositionData response = null;
		try {
			PositionService posSrv = ServiceManager.getInstance().getService(PositionManager.class);
			response = posSrv.getPositionFor(pid, this.selectedAccount);
		} catch (UnAvailableServiceException e) {
			log.debug("", e);
		}
		return response;
		
	}

	/**
	 * When no account is set, or it holds the "-" placeholder, asks the user through the view and
	 * subscribes positions for the chosen account; returns the resulting id, null if the user
	 * picked none.
	 */
	public String ensureAccountSelectedAndPositionSubscribed() {
		String acc = getSelectedAccount();
		if (acc == null || acc.equals("-")) {
			acc = selectAccountAndSubscribe();
		} 
		return acc;
	}
	/**
	 * Subscribes per-product positions, which need no account, for every product in the view;
	 * returns the request id, or null if the service is unavailable.
	 */
	public String ensurePositionSubscribed() {
		return subscribeToPosition(getProducts());
	}

	/**
	 * A cancelled choice passes null to changeSelectedAccount, which then cancels the old
	 * account's positions and leaves no account selected.
	 */
	public String selectAccountAndSubscribe() {
		Account account = this.view.selectAccountToGetPositionFor();
		String acc = null;
		if (account != null) {
			acc = account.getAccountID();
		}
		changeSelectedAccount(acc);
		return acc;
	}
	
	/** Selected account has changed.
	 * 
	 * unsubscribe positions of the old account, subscribe positions of the new one
	 * 
	 * @param account
	 */
	public void changeSelectedAccount(String account) {
		// Examples: old "A", new "B" stores B, retitles the view, cancels A's positions and
		// subscribes B's; old "A", new "A" returns at once; old null, new null stores null and
		// retitles but makes no service call; an empty string is stored but nothing is subscribed
		// for it.
		String oldAccount = getSelectedAccount();
		if (oldAccount != null && oldAccount.equals(account)) {
			// nothing new
			return;
		}
		this.setSelectedAccount(account);
		this.view.compoundTitle();
		if (oldAccount != null) {
			// remove subscriptions
			unsubscribeToPositionFor(getProducts(), oldAccount);
		}
		if (account != null && ! account.isEmpty()) {
			// subscribe and show PPPI
			subscribeToPositionFor(getProducts(), account);
		}
	}
	
	/**
	 * Like the other four position wrappers below, looks up PositionManager per call, returns the
	 * service's request id and returns null when the lookup throws, logging only at debug level.
	 */
	public String subscribeToPositionFor(List<String> products, String selectedAccount) {
		String reqId = null;
		try {
			PositionService posicSrv = ServiceManager.getInstance().getService(PositionManager.class);
			reqId = posicSrv.subscribeToPositionFor(products, selectedAccount);
		} catch (ServiceException e) {
			log.debug(e);
		}
		return reqId;
	}
	

	public String subscribeToPosition(List<String> products) {
		String reqId = null;
		try {
			PositionService posicSrv = ServiceManager.getInstance().getService(PositionManager.class);
			reqId = posicSrv.subscribeToPosition(products);
		} catch (ServiceException e) {
			log.debug(e);
		}
		return reqId;
	}
	
	/**
	 * Empties the view's position columns for the model's products before the service lookup, so
	 * the columns are cleared even when the service is unavailable.
	 */
	public String unsubscribeToPositionFor(List<String> products, String selectedAccount) {
		String reqId = null;
		try {
			this.view.cleanPositionColsFromTableFor(getProducts(), true);
			PositionService posicSrv = ServiceManager.getInstance().getService(PositionManager.class);
			reqId = posicSrv.unsubscribeToPositionFor(products, selectedAccount);
		} catch (ServiceException e) {
			log.debug(e);
		}
		return reqId;
	}
	
	
	/**
	 * Cancels per-product positions, which need no account; unlike the account overload it leaves
	 * the view's columns as they are.
	 */
	public String unsubscribeToPositionFor(List<String> products) {
		String reqId = null;
		try {
			PositionService posicSrv = ServiceManager.getInstance().getService(PositionManager.class);
			reqId = posicSrv.unsubscribeToPosition(products);
		} catch (ServiceException e) {
			log.debug(e);
		}
		return reqId;
	}
	

	public String subscribeToPositionFor(String pid, String selectedAccount) {
		String reqId = null;
		try {
			PositionService posicSrv = ServiceManager.getInstance().getService(PositionManager.class);
			reqId = posicSrv.subscribeToPositionFor(pid, selectedAccount);
		} catch (ServiceException e) {
			log.debug(e);
		}
		return reqId;
	}
	

	public String subscribeToPositionFor(String pid) {
		String reqId = null;
		try {
			PositionService posicSrv = ServiceManager.getInstance().getService(PositionManager.class);
			reqId = posicSrv.subscribeToPosition(pid);
		} catch (ServiceException e) {
			log.debug(e);
		}
		return reqId;
	}
	

	public String getSelectedAccount() {
		return selectedAccount;
	}

	public void setSelectedAccount(String accountSelected) {
		this.selectedAccount = accountSelected;
	}


	/**
	 * Same as the three-argument form with findSection set to false.
	 */
	public boolean addProduct(String symbol, boolean fireEvent) {
		return addProduct(symbol, fireEvent, false);
	}
	
	/**
	 * 
	 * Add product to model
	 * @return boolean if product is added to view or not.
	 */
	public boolean addProduct(String symbol, boolean fireEvent, boolean findSection) {
		// Returns true whenever the lookup finds the product, also when it is already in the view;
		// in that case only the market data subscription may be renewed. Passing true for
		// updateCriteria adds a new product to the view's criteria.
		IProduct p = getProductFromService(symbol);
		// if product with given symbol is found, add it to a view.
		if (p != null) {
			addProductToView(p, true, fireEvent, findSection);
			return true;
		}		
		return false;
		
	}
	
	public boolean isProductInView(IProduct product) {
		return this.productsIds.contains(product.getId());
	}
	
	public boolean isProductInView(String pid) {
		return this.productsIds.contains(pid);
	}
	
	/**
	 * Only enabled products get a market data subscription; cleanProductsModel depends on this
	 * when it skips unsubscribing disabled ones.
	 */
	private void addSymbolToSubscriptions(String pid) {

		if (!productDisabled(pid)) {
			MarketDataSubscriptionHelper.instance().addSubscription(pid);
		}

	}
	
	/**
	 * Only the UNAVAILABLE status counts as disabled; any other status is treated as enabled.
	 */
	public boolean productDisabled(IProduct prod) {
		return prod.getStatus() == Status.UNAVAILABLE;
	}
	
	public boolean productDisabled(String pid) {
		IProduct prod = getProductFromService(pid);
		return productDisabled(prod);
	}
	
	/**
	 * Update order of a product in the view
	 * @see ProductsViewImpl#updateProductOrder(IProduct)
	 * 
	 * @param p
	 */
	public Integer updateProductOrder(IProduct p) {
		return this.view.updateProductOrder(p);
	}
	
	/**
	 * Adds product to model an screen.
	 * 
	 * If product is new, adds its row, asks for position and adds symbol to subscriptions.
	 * If product previously added and not ready to trade, its symbol is subscribed again.
	 * 
	 * @param p
	 */
	private void addProductToView(IProduct p, boolean updateCriteria, boolean fireEvent, boolean findSection) {
		// The id is recorded before addRowFor, so isProductInView is already true while the row is
		// built. Each new product bumps the shared on-screen count once per view;
		// addOrReplaceProduct passes false for updateCriteria because its products come from the
		// criteria.
		String pid = p.getId();
		if (productsIds.indexOf(pid) == -1) {
			productsIds.add(pid);
			this.view.addRowFor(p, fireEvent, findSection);
			log.debug("Added product " + pid + " to view " + this.view.getViewName());
			if (updateCriteria) {
				updateViewCriteria(p);
			}
			// askPositionFor only for new product 
			askPositionFor(p);

			addSymbolToSubscriptions(pid);
			// update data for new product
			updateProdAddedIntoUpdateAdminFor(pid);
		} else {
			if (p.getStatus() != Status.READY_TO_TRADE) { // if product has correct status no need reasking
				addSymbolToSubscriptions(pid);
			}
		}
	}
	
	/**
	 * Records a new product, asks for its positions and market data, and counts it in the update
	 * admin, but adds no table row and leaves the criteria unchanged. An id already present is
	 * ignored without renewing any subscription.
	 */
	public void addProduct(IProduct p) {
		String pid = p.getId();
		if (productsIds.indexOf(pid) == -1) {
			productsIds.add(pid);
			// askPositionFor only for new product 
			askPositionFor(p);
			addSymbolToSubscriptions(pid);
			// update data for new product
			updateProdAddedIntoUpdateAdminFor(pid);
		}
	}
	
	/**
	 * The criteria object is changed and then handed back with setCriteria, so the view takes the
	 * updated group.
	 */
	private void updateViewCriteria(IProduct p){
		CriteriaProductGroup cpg = this.view.getCriteria();
		cpg.addInstrument(p.getId());
		this.view.setCriteria(cpg);		
	}	
	
	/**
	 * Adds one to the product's on-screen count in the shared admin and marks it known;
	 * updateProdDeletedIntoUpdateAdminFor is the reverse.
	 */
	private void updateProdAddedIntoUpdateAdminFor(String symbol){
		ProductsForUpdateAdmin prodForAdmin = SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);
		prodForAdmin.addOneToProductsInScreen(symbol);
		prodForAdmin.moveToKnown(symbol);
	}
	
	/**
	 * Synchronized because it can be reached from event handlers as well as from
	 * askForInitialData. The condition reduces to "not checking, or the criteria contains the
	 * pid": with checkForCriteria true and null criteria nothing is added; with false it is always
	 * added. Known ids take the existing-product branch of addProductToView rather than being
	 * replaced.
	 */
	public synchronized void addOrReplaceProduct(IProduct prod, boolean checkForCriteria, boolean fireEvent) {
		CriteriaProductGroup criteria = getView().getCriteria();
		if (prod == null) {
			return;
		}
		String pid = prod.getId();
		boolean isAgreeWithCriteria = (criteria != null && criteria.contains(pid));
		if ((checkForCriteria && isAgreeWithCriteria) || !checkForCriteria) {
			addProductToView(prod, false, fireEvent, false);
		}
	}
	

	/**
	 * Looks up a product by id; null if the lookup fails.
	 */
	private IProduct getProductFromService(String symbol) {
		IProduct prod = null;

		try {
			prod = CoreServiceUtils.getProductById(symbol);
		} catch (ApplicationException e) {
			log.error("", e);
		}

		return prod;

	}

	/**
	 * Removes product from model and removes symbol from subscriptions
	 * 
	 * @param pid
	 */
	public void removeProduct(String pid) {
		// Unknown ids are ignored. Cancels the product's market data, its admin count and its
		// position subscriptions and removes it from the criteria, but removes no table row here.
		if (productsIds.indexOf(pid) != -1) {
			productsIds.remove(pid);
			CriteriaProductGroup cpg = this.view.getCriteria();
			cpg.removeInstrument(pid);
			MarketDataSubscriptionHelper.instance().removeSubscription(pid);
			updateProdDeletedIntoUpdateAdminFor(pid);
			removeSubscriptionToPositionInfo(pid);
		}
	} 
	
	/**
	 * After the decrement, if the in-screen map holds no entry for pid the product is moved to
	 * ignored; while an entry remains it stays known.
	 */
	private void updateProdDeletedIntoUpdateAdminFor(String pid){
		ProductsForUpdateAdmin prodForAdmin = SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);
		prodForAdmin.removeOneFromProductsInScreen(pid);
		ConcurrentHashMap<String, Integer> inScreenProducts = prodForAdmin.getProductsInScreen(); 
		if (inScreenProducts.get(pid) == null){	
			prodForAdmin.moveToIgnored(pid);
		}
	}
	
	/**
	 * Clears model, removes all products
	 */
	public void cleanProductsModel() {

		// Products whose lookup fails or that are UNAVAILABLE keep no market data subscription to
		// cancel. Table rows, criteria and position subscriptions are left untouched.
		if (!productsIds.isEmpty()) {
			Iterator<String> it = productsIds.iterator();
			while (it.hasNext()) {
				String pid = it.next();
				IProduct product = getProductFromService(pid);
				// If product is disabled, then no symbol is subscribed. For this
				// reason i don't have
				// to delete its symbols from subscriptions.
				if (product != null && product.getStatus() != Status.UNAVAILABLE) {
					MarketDataSubscriptionHelper.instance().removeSubscription(pid);
				}
				
			}
			
			ProductsForUpdateAdmin prodForAdmin = SingletonRegistry.getSingleton(ProductsForUpdateAdmin.class);
			// Must run before clear, because the admin needs the ids to lower their counts.
			prodForAdmin.cleanProductsInScreen(productsIds);
			
			productsIds.clear();
		}

	}

	@Override
	public void clearInitialData() {
	}
	
	private void awaitOrderService() {
		log.debug("waiting for OrderService");
		// The table is filled only after this returns, so product rows never appear before the
		// order service is ready.
		ServiceSync.awaitService(OrderManager.class);
		log.debug("OrderService now ready.");
	}
	
	@Override
	public void askForInitialData() {
		log.info("askForInitialData()");
		// wait until the order service is ready
		awaitOrderService();
		
		
		// collect the products matching the view criteria
		Map<String, IProduct> selectedProducts = new LinkedHashMap<String, IProduct>();
		// With null criteria no product is selected, and only the blank rows from the saved
		// positions are added.
		CriteriaProductGroup predicate = getView().getCriteria();
		ProductUtils.getProducts().forEach(prod -> {
			if (predicate != null && predicate.contains(prod.getId())) {
				selectedProducts.put(prod.getId(), prod);
			}
		});
		// order retrieved products according to user positioning, adding blank rows as needed
		List<IProduct> userOrderedList = new LinkedList<>();
		// Example: criteria {A,B,C,D}, saved order [C, blank, A, Z], orders B=2 and D=1 gives C,
		// blank, A, D, B. Z is dropped since it is not selected, and a pid saved twice is placed
		// only once because remove returns null the second time.
		view.getSavedProductPositions().forEach(pidConfig -> {
			log.info("Loading "+pidConfig);
			if (pidConfig.getPid().isEmpty()) {
				// means a blank row was intentionally placed by user
				userOrderedList.add(new DummyProduct()); 
			}
			else {
				// Removing, not just reading, leaves in the map only products without a saved
				// position, which are then appended sorted by their order.
				IProduct prod = selectedProducts.remove(pidConfig.getPid());
				if (prod != null) {
					userOrderedList.add(prod);
				}
			}
		});
		// move remaining products (those w/o user preference) to the end of the list
		LinkedList<IProduct> remainingProducts = new LinkedList<>(selectedProducts.values());
		// wthout user preference sort remaining products by order
		Comparator<IProduct> comp = Comparator.comparing(p -> p.getOrder());
		Collections.sort(remainingProducts, comp);
		userOrderedList.addAll(remainingProducts); // add to entire ordered list
        
		// Table changes run on the Swing thread in one task; dataLoaded follows the loop, so the
		// helper hears that this view is loaded only after every row is added and subscribed.
		SwingTools.invokeLater(() -> {
			// use product order in services to fill products in this view ...
			userOrderedList.forEach(prod -> {
				// A product with an empty id is treated as a blank row placed by the user.
				if (prod.getId().isEmpty()) {
					// blank row
					view.addRowAfter();
				}
				else {
					// Passing true rechecks the criteria for each product, and false stops each
					// row from firing its own event.
					addOrReplaceProduct(prod, true, false);
				}
			});
			dataLoaded();
			view.contractsLoaded();
			// Activate separators after contracts loading (otherwise they wouldn't be visible)
			if(view.getSectionSeparators()) {
				log.info("adding section separators...");
				view.activateSeparators(true);
			}
			// Saved expanded rows are re-expanded only when depth display is active.
			if (view.isDepthActive()) {
				view.getSavedProductPositions().forEach(pidConfig -> {
					if (pidConfig.isExpanded()) {
						view.expandPid(pidConfig.getPid());
					}
				});
			}
		});
	}
	
	/**
	 * Pairs with registerWithProductManager; removeView also signals loaded, in case the view
	 * closes before this runs.
	 */
	private void dataLoaded() {
		MarketDataSubscriptionHelper.instance().productChangeObserverLoaded(this);
	}
	
	private void registerWithProductManager() {
		MarketDataSubscriptionHelper.instance().addProductChangeObserver(this);
	}
	
	/**
	 * Checks only the product service; the order and account services are not considered.
	 */
	public boolean hasDependingServicesActives() {
      return ServiceManager.getInstance().isReady(ProductManager.class);
	}

	/**
	 * Passes false as the view's second argument; the meaning of that flag lies in the view's
	 * setDefaultOrder.
	 */
	public void setProductsDefaultOrder(boolean fireEvent) {
		this.view.setDefaultOrder(fireEvent, false);
	}

	/**
	 * Cancels the account positions of all products, which also clears the view's position
	 * columns, then deselects the account; unlike changeSelectedAccount it does not retitle the
	 * view.
	 */
	public void removeSubscriptionToPositionInfo() {
		List<String> prods = getProducts();
		unsubscribeToPositionFor(prods, getSelectedAccount());
		setSelectedAccount(null);

	}
	
	/**
	 * Cancels only the per-product positions and keeps the selected account.
	 */
	public void removeSubscriptionToPositionForProduct() {
		List<String> prods = getProducts();
		unsubscribeToPositionFor(prods);
	}	


	/**
	 * Mirrors askPositionFor: cancels the account-specific subscription when an account is
	 * selected and the per-product one when that column is shown, with a single service lookup for
	 * both.
	 */
	public void removeSubscriptionToPositionInfo(String pid) {

		try {
			PositionService posicSrv = ServiceManager.getInstance().getService(PositionManager.class);
			if(getSelectedAccount() != null){
				posicSrv.unsubscribeToPositionFor(pid, getSelectedAccount());				
			}
			if(isDisplayedPPPIColumn()){
				posicSrv.unsubscribeToPosition(pid);					
			}

		} catch (ServiceException e) {
			log.debug(e);
		}
	}

}
