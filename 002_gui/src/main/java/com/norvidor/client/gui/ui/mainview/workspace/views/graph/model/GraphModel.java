/*
 * Feeds a price chart view with trade and quote points for one product, picked either by the
 * perspective's focus or by an explicit call to updateViewWithProd. The constructor registers the
 * model as a focus observer and maps event classes to handlers in a HandlersManagerClient. While a
 * view is attached, inform passes each incoming event to the handler for its class. Showing a
 * product goes through modifyGraph, which either requests trade history from the graph service the
 * first time or replays the product's cached trades. Quote responses are then drawn on the Swing
 * event thread, and removeView undoes the observer and data subscriptions.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.graph.model;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.GenericObserver;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Quote;
import com.norvidor.client.arch.common.product.TradeDetails;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductTradeHistoryResponseEvent;
import com.norvidor.client.events.internal.QuoteEventResponse;
import com.norvidor.client.gui.services.graph.interfaces.GraphService;
import com.norvidor.client.gui.services.graph.manager.GraphManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.ServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.interfaces.GraphView;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.handlers.QuoteGraphEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.handlers.TradeHistoryHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.view.JFreeChartViewImpl;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.CoreServiceUtils;

import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GraphModel extends DefaultModel<GraphView> implements
		GenericObserver {
	private static final Log log = LogFactory.getLog(GraphModel.class);
	private GraphView view;
	/**
	 * Action codes for the modifyGraph overloads: the product overload treats LINK, INITIAL_LOAD
	 * and UNLINK alike, the quote overload reacts only to ADDQUOTE, and the quote-list overload
	 * only to INITIAL_LOAD.
	 */
	public static final int ACTION_LINK = 1;
	public static final int ACTION_INITIAL_LOAD = 2;
	public static final int ACTION_ADDQUOTE = 3;
	public static final int ACTION_UNLINK = 4;
	/**
	 * Prefix for the link button label, e.g. product id "X1" gives "LINK TO X1"; with no product
	 * the bare prefix is shown.
	 */
	public static final String LINK = "LINK TO ";
	private InternalEventService iEventSrv;
	private TradeHistoryHandler tradeHistoryHandler = null;
	private HandlersManagerClient handlersManager;
	private QuoteGraphEventHandler quoteGraphEvtHandler = null;
	private ServiceAvailableHandler srvAvailableHndlr = null;
	private ServiceUnavailableHandler srvUnavHndlr = null;
	private EventService eventService = null;

	/**
	 * When true, focus updates arriving through update are ignored, so the chart stays on the
	 * product it shows.
	 */
	private boolean isLinked = false;
	private String visualizedProd = null;

	/**
	 * The view is stored first because addObserver and initHandlers both read it; only the service
	 * ready/not-ready subscriptions are made here, not the data event subscriptions.
	 */
	public GraphModel(GraphView view) {
		super();
		this.view = view;
		iEventSrv = InternalEventService.getInstance();
		eventService = EventService.getInstance();
		handlersManager = new HandlersManagerClient();
		addObserver();
		addQuoteHandler();
		initHandlers();
		subscribeManagersEvents();
	}

	public String getVisualizedProd() {
		return visualizedProd;
	}

	public void setVisualizedProd(String visualizedProd) {
		this.visualizedProd = visualizedProd;
	}

	public GraphView getView() {
		return view;
	}

	/**
	 * Assumes the view is a JFreeChartViewImpl so its root pane can be refreshed; an unsupported
	 * look and feel is ignored.
	 */
	@Override
	public void updateLookAndFeel(PlasticXPLookAndFeel lookAndFeel) {
		super.updateLookAndFeel(lookAndFeel);
		try {
			UIManager.setLookAndFeel(lookAndFeel);

			UIManager.put("AuditoryCues.playList", UIManager
					.get("AuditoryCues.defaultCueList"));
			SwingUtilities.updateComponentTreeUI(((JFreeChartViewImpl) view).getRootPane());
		} catch (UnsupportedLookAndFeelException e) {
		}

	}

	/**
	 * Yields null when the PerspectiveManager lookup throws, so callers must check for null.
	 */
	private FocusService getFocusService() {
		FocusService focusService = null;
		try {
			focusService = ServiceManager.getInstance()
					.getService(PerspectiveManager.class);
		} catch (ServiceException e) {
			// service not available: callers handle a null result
		}
		return focusService;
	}

	@Override
	public void inform(GenericEvent event) {
		// After removeView the view is null and every event is dropped here.
		if (getView() != null) {
			if (event instanceof ServiceReadyEvent) {
				ServiceReadyEvent srEvent = (ServiceReadyEvent) event;
				// If focus registration failed in the constructor because the service was down, a
				// ProductManager ready event retries it.
				if (srEvent.getServiceClass().equals(ProductManager.class)) {
					this.addObserver();
				}
			}
			if (handlersManager.hasHandlerFor(event)) {
				handlersManager.updateEvent(event);
			}
		}
	}

	/**
	 * Uses the internal event service, separate from the EventService that carries trade history
	 * and quote responses.
	 */
	public void subscribeManagersEvents() {
		try {
			iEventSrv.subscribe(ServiceReadyEvent.class, this);
			iEventSrv.subscribe(ServiceNotReadyEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e);
		}
	}

	@Override
	public void subscribeEvents() {
		try {
			eventService.subscribe(ProductTradeHistoryResponseEvent.class, this);
			eventService.subscribe(QuoteEventResponse.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e, e);
		}
	}

	@Override
	public void unSubscribeEvents() {
		try {
			eventService.unsubscribe(ProductTradeHistoryResponseEvent.class,
					this);
			eventService.unsubscribe(QuoteEventResponse.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e, e);
		}

	}

	/**
	 * removeObserver runs before the view is cleared because it passes the current view to the
	 * focus service.
	 */
	@Override
	public void removeView(GraphView view) throws ApplicationException {
		try {
			removeObserver();
			this.view = null;
			super.removeView(view);
			unSubscribeEvents();
		} catch (
				ApplicationException e) {
			log.error(e, e);
		}
	}

	private void removeObserver() {
		FocusService focusSrv = getFocusService();
		if (focusSrv != null) {
			focusSrv.removeFocusObserver(this, view);
		}
	}

	public void addObserver() {
		FocusService focusSrv = getFocusService();
		if (focusSrv != null) {
			focusSrv.addFocusObserver(this, view);
		}
	}

	/**
	 * Returns null when no perspective owns the view, no product is selected or a lookup fails;
	 * failures are logged at debug level.
	 */
	public IProduct getFocusedProduct() {
		IProduct prod = null;
		FocusService focusService;
		try {
			focusService = ServiceManager.getInstance()
					.getService(PerspectiveManager.class);
			Perspective myPerspective = focusService.getOwner(getView());
			if (myPerspective == null) {
				return null;
			}
			String pid = focusService.getSelectedProductID(myPerspective);
			prod = CoreServiceUtils.getProductById(pid);
			return prod;
		} catch (ProductNotSelectedException e) {
			return null;
		} catch (ServiceException e) {
			log.debug(e, e);
		} catch (ApplicationException e) {
			log.debug(e, e);
		}
		return null;
	}

	/**
	 * Called by the focus service with the newly selected product id.
	 */
	public void update(Object obj) {
		String focusedPID = (String) obj;
		if (!isLinked) {
			updateViewWithProd(focusedPID);
		}
	}

	/**
	 * A non-empty id is recorded, shown on the button and loaded; null or empty clears the graph
	 * and label instead. With no view, a non-empty id is ignored.
	 */
	public void updateViewWithProd(String prodId) {
		if (prodId != null && !prodId.isEmpty()) {
			if (view != null) {
				visualizedProd = prodId;
				view.updateButtonLabel(LINK + prodId);
				loadTradesInGraphFor(prodId);
			}
		} else {
			view.clearGraph();
			view.updateButtonLabel(LINK);
		}
	}

	/**
	 * An unknown id (null product) leaves the graph unchanged; lookup errors are only logged.
	 */
	private void loadTradesInGraphFor(final String pid) {
		try {
			IProduct prod = CoreServiceUtils.getProductById(pid);
			if (prod != null) {
				modifyGraph(ACTION_INITIAL_LOAD, prod);
			}
		} catch (ApplicationException e) {
			log.debug(e);
		}
	}

	/**
	 * Trade history responses go to TradeHistoryHandler, and GraphManager ready/not-ready events
	 * go to the generic availability handlers; the quote handler is registered separately by
	 * addQuoteHandler.
	 */
	@Override
	public void initHandlers() {
		this.tradeHistoryHandler = new TradeHistoryHandler(this);
		handlersManager.addHandlerFor(this.tradeHistoryHandler,
				ProductTradeHistoryResponseEvent.class);

		this.srvAvailableHndlr = new ServiceAvailableHandler(this.getView(),
				GraphManager.class);
		handlersManager.addHandlerFor(this.srvAvailableHndlr,
				ServiceReadyEvent.class);
		this.srvUnavHndlr = new ServiceUnavailableHandler(this.getView(),
				GraphManager.class);
		handlersManager.addHandlerFor(this.srvUnavHndlr,
				ServiceNotReadyEvent.class);
	}

	/**
	 * Registers only when the field is null, so repeated calls do not create a second handler.
	 */
	private void addQuoteHandler() {
		if (quoteGraphEvtHandler == null) {
			quoteGraphEvtHandler = new QuoteGraphEventHandler(this);
			handlersManager.addHandlerFor(quoteGraphEvtHandler,
					QuoteEventResponse.class);
		}
	}

	/**
	 * Only the field is cleared; the next addQuoteHandler call then creates and registers a fresh
	 * handler.
	 */
	private void removeQuoteHandler() {
		quoteGraphEvtHandler = null;
	}

	public void modifyGraph(int action, final Quote quote)
			throws ApplicationException, ServiceException {
		if (action == ACTION_ADDQUOTE) {
			if (quote != null) {
				// Painting is deferred to the Swing event thread because quote responses can
				// arrive on another thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						addQuoteData(quote);
					}
				});

			}
		}
	}

	/**
	 * The first load for a product sends a history request and shows the no-data placeholder until
	 * a response arrives; later loads replay prod.getLastTrades() with refresh disabled so the
	 * points are drawn in one batch.
	 */
	public void modifyGraph(int action, IProduct prod) {
		if (action == ACTION_INITIAL_LOAD || action == ACTION_UNLINK
				|| action == ACTION_LINK) {
			this.view.clearGraph();
			if (!prod.isTradesInitialized()) {
				removeQuoteHandler();
				// Marked before any response arrives, so a later call replays cached trades
				// instead of requesting history again, unless the graph service was unavailable.
				prod.setTradesInitialized(true);
				sendTradeHistoryRequestForProduct(prod);
				view.showNoDataAvailable();
			} else {
				view.enableRefresh(false);
				modifyGraph(prod.getLastTrades());
				view.enableRefresh(true);
			}
		}

	}

	/**
	 * Plots time in milliseconds against price as a double, skipping trades flagged cpx.
	 */
	private void modifyGraph(
			List<TradeDetails> lastTrades) {
		checkEmptyData(lastTrades);
		for (TradeDetails tradeDetails : lastTrades) {
			if(!tradeDetails.isCpx()){
			this.view.updateGraphWith(tradeDetails.getTime().getTime(),
					tradeDetails.getPrice().getAmount().doubleValue());
			}
		}
	}

	/**
	 * Used for a history response: after the points are added, the quote handler cleared when the
	 * request was sent is registered again, so live quotes are appended after the history.
	 */
	public void modifyGraph(int action, final List<Quote> quotes)
			throws ApplicationException, ServiceException {
		if (action == ACTION_INITIAL_LOAD) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					addQuotesData(quotes);
					addQuoteHandler();
				}
			});

		}
	}

	/**
	 * A failing quote is logged and skipped; the loop still turns refresh back on at the end.
	 */
	private void addQuotesData(List<Quote> quoteHistory) {
		checkEmptyData(quoteHistory);
		Iterator<Quote> it = quoteHistory.iterator();
		view.enableRefresh(false);
		while (it.hasNext()) {
			try {
				Quote quote = it.next();
				if(!quote.isCpx()){
				view.updateGraphWith(quote.getLastTimeUpdated(),
						quote.getLastPrice().getAmount().doubleValue());
				}
			} catch (Exception ex) {
				log.error(ex, ex);
			}
		}
		view.enableRefresh(true);
	}

	private void checkEmptyData(List<?> quoteHistory) {
		// The condition reduces to "non-null and non-empty": a list with one entry hides the
		// placeholder, while null or an empty list shows it.
		if (quoteHistory != null && (quoteHistory == null || !quoteHistory.isEmpty())) {
			view.hideNoDataAvailable();
		} else {
			view.showNoDataAvailable();
		}
	}

	private void addQuoteData(Quote quote) {
		try {
			// The placeholder is hidden as soon as any trade exists, even if all of them are
			// filtered out below.
			if (quote.getLastTrades() != null && quote.getLastTrades().size() > 0) {
				view.hideNoDataAvailable();
			}
			// Only REGULAR trades not flagged cpx are plotted; any exception, including from a
			// null trade list, is logged and the remaining trades are dropped.
			for (TradeDetails trade : quote.getLastTrades()) {
				if (trade.getType().equals(TradeDetails.TradeType.REGULAR) && !trade.isCpx()) {
					this.view.updateGraphWith(trade.getTime().getTime(), trade
							.getPrice().getAmount().doubleValue());

				}

			}
		} catch (Exception ex) {
			log.error(ex, ex);
		}

	}

	/**
	 * Sends a trade history request for the given product, unless its
	 * segment is not internal.
	 * 
	 * @param p
	 */
	private void sendTradeHistoryRequestForProduct(IProduct p) {
		try {
			// For a non-internal segment no request is sent and the trades-initialized flag stays
			// true, so later loads replay the cached trades.
			if (!p.getSegment().isInternal()) {
				if (log.isDebugEnabled()) {
					log.debug(p.getSegment().getId()
							+ " ==> NOT sending TradeHistoryRequestForProduct.");
				}
				return;
			}
			GraphService gService = ServiceManager.getInstance()
					.getService(GraphManager.class);
			gService.sendTradeHistoryRequest(p);
		} catch (UnAvailableServiceException e) {
			// Resetting the flag lets the next load of this product retry the history request.
			p.setTradesInitialized(false);
			log.error(e, e);
		}
	}

	/**
	 * Reports whether GraphManager, the service that history requests go through, is ready.
	 */
	public boolean hasDependingServicesActives() {
		return ServiceManager.getInstance().isReady(GraphManager.class);
	}

	public boolean isLinked() {
		return isLinked;
	}

	public void setLinked(boolean isLinked) {
		this.isLinked = isLinked;
	}

}
