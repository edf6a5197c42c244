/*
 * Holds the portfolio shown by a single portfolio view and keeps it in step with market data and
 * the portfolio library. Loading unsubscribes the old instruments, then seeds each new instrument
 * with a reference price, subscribes it for market data and notifies the view. Add, remove and
 * quantity edits follow the same pattern and mark the portfolio dirty. Events reach inform and are
 * dispatched through a HandlersManagerClient to four handlers, two of which call back into
 * setPrice or the view. Service-ready events are subscribed by the constructor, while property and
 * library events are subscribed only through subscribeEvents.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.model;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.portfolio.Instrument;
import com.norvidor.client.arch.portfolio.Portfolio;
import com.norvidor.client.arch.portfolio.PortfolioLibrary;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.LibraryUpdatedEvent;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.MultiViewServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.MultiViewServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.interfaces.PortfolioView;
import com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view.PortfolioViewImpl;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.products.helpers.MarketDataSubscriptionHelper;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.DevUtils;

import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioModel extends DefaultModel<PortfolioView> implements Subscriber {

	private static final Log log = LogFactory.getLog(PortfolioModel.class);

	public static final String MODEL_NAME = "PortfolioModel";

	/**
	 * The single view; getViews wraps it as a one-element list, or returns an empty list after
	 * removeView clears it.
	 */
	private PortfolioViewImpl view;

	/**
	 * When null, getPortfolioName falls back to the registry's default name.
	 */
	private String configuredPortfolioName;

	private Portfolio portfolio = null;
	/**
	 * Set by instrument add, remove and quantity edits but not by price updates; loadPortfolio
	 * resets it through clean for each newly loaded portfolio.
	 */
	private boolean portfolioDirty = false;

	private HandlersManagerClient handlersManager = new HandlersManagerClient();

	private InternalEventService intEvtService;

	// Handlers
	private MultiViewServiceAvailableHandler servAvailHndlr = null;
	private MultiViewServiceUnavailableHandler servUnavailHndlr = null;
	private FixingPriceChangedHandler fixingPriceChangedHandler = null;
	private LibraryUpdatedHandler libraryUpdatedHandler = null;

	/**
	 * view must be assigned before initHandlers, because the service handlers are built from the
	 * getViews() list at that moment.
	 */
	public PortfolioModel(final PortfolioViewImpl view) {
		this.view = view;
		intEvtService = InternalEventService.getInstance();
		subscribeManagersEvents();
		initHandlers();
	}

	public static String getNewPortfolioName() {
		return Lang.instance().getLocalString(I18N.Portfolio_newName);
	}

	/**
	 * Get the name of the default portfolio
	 */
	public static String getDefaultPortfolioName() {
		// May return null when the registry has no entry; getDefaultPortfolio then falls back to
		// the localized new-portfolio name.
		return OasisRegistry.instance().get(String.class, "defaultPortfolioName");
	}

	public String getConfiguredPortfolioName() {
		return configuredPortfolioName;
	}

	public void setConfiguredPortfolioName(String configuredPortfolioName) {
		this.configuredPortfolioName = configuredPortfolioName;
	}

	public PortfolioViewImpl getView() {
		return view;
	}

	public Portfolio getPortfolio() {
		return portfolio;
	}

	private void setPortfolio(Portfolio portfolio) {
		this.portfolio = portfolio;
	}

	/**
	 * The old instruments must be unsubscribed while portfolio still refers to them, and the dirty
	 * flag is reset before the new portfolio becomes current.
	 */
	public void loadPortfolio(final Portfolio pf) {
		unloadCurrentPortfolio();
		clean();
		setPortfolio(pf);
		loadCurrentPortfolio();
	}

	/**
	 * Removes subscriptions for every instrument regardless of product status, whereas
	 * addSymbolToSubscriptions skips unavailable products.
	 */
	private void unloadCurrentPortfolio() {
		if (portfolio != null) {
			log.info("Unloading portfolio '" + portfolio.getName() + "'..");
			for (Instrument instrument : portfolio.getInstruments()) {
				removeSymbolFromSubscription(instrument.getPid());
			}
		}
	}

	/**
	 * Requires portfolio to be set. Prices and subscriptions are set up only when ProductManager
	 * is ready; otherwise the view is still notified, without them.
	 */
	private void loadCurrentPortfolio() {
		log.info("Loading portfolio '" + portfolio.getName() + "'..");
		if (ServiceManager.getInstance().isReady(ProductManager.class)) {
			for (Instrument instrument : portfolio.getInstruments()) {
				loadInstrumentPrice(instrument.getPid());
				addSymbolToSubscriptions(instrument.getPid());
			}
		}
		view.notifyDataChanged();
		log.info("..Finished loading portfolio '" + portfolio.getName() + "'.");
	}

	public void setView(PortfolioViewImpl view) {
		this.view = view;
	}

	@Override
	public void updateLookAndFeel(PlasticXPLookAndFeel lookAndFeel) {
		// Installs the look and feel globally through UIManager and copies the default auditory
		// cue list into the play list. It then refreshes only this view's component tree.
		try {
			UIManager.setLookAndFeel(lookAndFeel);
			UIManager.put("AuditoryCues.playList", UIManager.get("AuditoryCues.defaultCueList"));
			SwingUtilities.updateComponentTreeUI(view.getRootPane());
		} catch (UnsupportedLookAndFeelException e) {
			log.error("", e);
		}
	}

	@Override
	public void removeView(PortfolioView view) {
		log.info("Removing view from model...");
		// Unloading first releases the market-data subscriptions; the view field is cleared last,
		// after the superclass removal. An ApplicationException is only logged.
		try {
			unloadCurrentPortfolio();
			setPortfolio(null);
			super.removeView(view);
			this.view = null;
		} catch (ApplicationException e) {
			log.error(e, e);
		}
	}

	private void dirty() {
		portfolioDirty = true;
	}

	public boolean isDirty() {
		return portfolioDirty;
	}

	public void clean() {
		portfolioDirty = false;
	}

	/**
	 * When Portfolio.addInstrument reports no change, the model neither subscribes, marks dirty
	 * nor notifies the view. Otherwise the index is read after adding, so the view learns the row
	 * the instrument actually took.
	 */
	public boolean addInstrument(String pid) {
		boolean added = portfolio.addInstrument(pid);
		if (added) {
			loadInstrumentPrice(pid);
			addSymbolToSubscriptions(pid);
			int index = portfolio.indexOfInstrument(pid);
			dirty();
			view.notifyInstrumentAdded(index);
		}
		return added;
	}

	private void loadInstrumentPrice(String pid) {
		Price price = retrieveReferencePrice(pid);
		portfolio.setPrice(pid, price);
	}

	/**
	 * Falls back to Price.ZERO when the product is unknown; in wip mode the product's last price
	 * replaces its fixing price.
	 */
	private Price retrieveReferencePrice(String pid) {
		Price fixingPrice = Price.ZERO;
		final IProduct product = ProductUtils.getProductOrNull(pid);
		if (product != null) {
			fixingPrice = DevUtils.wipMode() ? product.getLastPrice() : product.getFixingPrice();
		}
		return fixingPrice;
	}

	public boolean removeInstrument(String pid) {
		// The index must be read before removal, since afterwards the instrument is no longer
		// found and the view could not be told which row went away.
		int index = portfolio.indexOfInstrument(pid);
		boolean removed = portfolio.removeInstrument(pid);
		if (removed) {
			removeSymbolFromSubscription(pid);
			dirty();
			view.notifyInstrumentRemoved(index);
		}
		return removed;
	}

	private void addSymbolToSubscriptions(final String pid) {
		if (!productDisabled(pid)) {
			MarketDataSubscriptionHelper.instance().addSubscription(pid);
		}
	}

	private void removeSymbolFromSubscription(final String pid) {
		MarketDataSubscriptionHelper.instance().removeSubscription(pid);
	}

	/**
	 * An unknown product counts as enabled, so its pid is still subscribed.
	 */
	private boolean productDisabled(final String pid) {
		IProduct prod = ProductUtils.getProductOrNull(pid);
		return prod != null && prod.getStatus() == Status.UNAVAILABLE;
	}

	public boolean hasInstrument(final String pid) {
		return (portfolio != null) && portfolio.hasInstrument(pid);
	}

	/**
	 * Called by FixingPriceChangedHandler; refreshes the instrument's row without marking the
	 * portfolio dirty.
	 */
	public void setPrice(String pid, Price price) {
		portfolio.setPrice(pid, price);
		int index = portfolio.indexOfInstrument(pid);
		view.notifyPriceUpdated(index);
	}

	/**
	 * Unlike setPrice, a quantity change marks the portfolio dirty.
	 */
	public void setQuantity(final String pid, final Size quantity) {
		portfolio.setQuantity(pid, quantity);
		int index = portfolio.indexOfInstrument(pid);
		dirty();
		view.notifyInstrumentUpdated(index);
	}

	@Override
	public void clearInitialData() {
		// nothing to clear

	}

	/**
	 * Service-ready and not-ready subscriptions last for the model's lifetime, unlike those
	 * managed by subscribeEvents and unSubscribeEvents. The EventService.getInstance result is
	 * discarded.
	 */
	private void subscribeManagersEvents() {
		try {
			intEvtService.subscribe(ServiceReadyEvent.class, this);
			intEvtService.subscribe(ServiceNotReadyEvent.class, this);
			EventService.getInstance();
		} catch (InvalidEventTypeException e) {
			log.error(e, e);
		}
	}

	@Override
	public void subscribeEvents() {
		try {
			log.info("subscribeEvents()");
			intEvtService.subscribe(ProductPropertiesChangedEvent.class, this);
			intEvtService.subscribe(LibraryUpdatedEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}

	}

	@Override
	public void unSubscribeEvents() {
		try {
			log.info("unSubscribeEvents()");
			intEvtService.unsubscribe(ProductPropertiesChangedEvent.class, this);
			intEvtService.unsubscribe(LibraryUpdatedEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error("", e);
		}

	}

	@Override
	public void inform(final GenericEvent ge) {
		if (handlersManager.hasHandlerFor(ge)) {
			handlersManager.updateEvent(ge);
		}
	}

	@Override
	public List<PortfolioView> getViews() {
		return view != null ? Collections.singletonList(view) : Collections.emptyList();
	}

	@Override
	public void initHandlers() {
		log.info("initHandlers()");
		// All four handlers are created and registered together, so checking one event type keeps
		// a repeated call from registering them twice.
		if (!handlersManager.hasHandlerFor(ServiceReadyEvent.class)) {
			servAvailHndlr = new MultiViewServiceAvailableHandler(getViews(), ProductManager.class);
			servUnavailHndlr = new MultiViewServiceUnavailableHandler(getViews(), ProductManager.class);
			fixingPriceChangedHandler = new FixingPriceChangedHandler(this);
			libraryUpdatedHandler = new LibraryUpdatedHandler(this);

			handlersManager.addHandlerFor(servAvailHndlr, ServiceReadyEvent.class);
			handlersManager.addHandlerFor(servUnavailHndlr, ServiceNotReadyEvent.class);
			handlersManager.addHandlerFor(fixingPriceChangedHandler, ProductPropertiesChangedEvent.class);
			handlersManager.addHandlerFor(libraryUpdatedHandler, LibraryUpdatedEvent.class);
		}
	}

	@Override
	public void clearHandlers() {
		log.info("clearHandlers()");
		// Removes the four handlers by reference; the fields keep their objects.
		handlersManager.removeThisHandler(servAvailHndlr);
		handlersManager.removeThisHandler(servUnavailHndlr);
		handlersManager.removeThisHandler(fixingPriceChangedHandler);
		handlersManager.removeThisHandler(libraryUpdatedHandler);
	}

	/**
	 * Checks only whether LogManager is ready.
	 */
	public boolean hasDependingServicesActives() {
		return ServiceManager.getInstance().isReady(LogManager.class);
	}

	/**
	 * The name falls back from the registry default to the localized new-portfolio name. A library
	 * miss yields a new Portfolio under that name, which is not added to the library here.
	 */
	public Portfolio getDefaultPortfolio() {
		String defaultName = getDefaultPortfolioName();
		if (defaultName == null) {
			defaultName = getNewPortfolioName();
		}
		Portfolio pf = getLibrary().get(defaultName);
		if (pf == null) {
			pf = new Portfolio(defaultName);
		}
		return pf;
	}

	private PortfolioLibrary getLibrary() {
		return SingletonRegistry.getSingleton(PortfolioLibrary.class);
	}

	private String getPortfolioName() {
		String name = configuredPortfolioName;
		if (name == null) {
			name = getDefaultPortfolioName();
		}
		return name;
	}

	@Override
	public void askForInitialData() {
		log.info("askForInitialData()");
		String pfName = getPortfolioName();
		Portfolio pf = getLibrary().get(pfName);
		if (pf == null) {
			log.warn("Portfolio '" + pfName + "' not found, creating new portfolio..");
			pf = getDefaultPortfolio();
		}
		loadPortfolio(pf);
	}

}
