/*
 * Keeps the private blotter's list of items in memory and mirrors every item to each registered
 * view. Order, fill, block-trade, allocation, trade-cancel, quote and service-readiness events
 * arrive from two event services through inform and are dispatched by event type to handler
 * objects; most of those handlers are built with a reference to this model. New rows enter through
 * addNewItem, which queues work with SwingTools.invokeLater and may first purge the oldest rows.
 * Purged rows are appended to a daily CSV file on a separate thread. The constructor subscribes
 * only to service readiness events; trading events are delivered only after subscribeEvents has
 * run.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.events.internal.QuoteEntrySent;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestAcked;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultActioned;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultPassed;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.BlockTradeConfirmationEvent;
import com.norvidor.client.events.external.CancelReplaceOrderEvent;
import com.norvidor.client.events.external.MassiveOutOrderEvent;
import com.norvidor.client.events.external.OutOrderEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.events.internal.BlockTradeEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.events.internal.OutOrderResponseEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.MultiViewServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.MultiViewServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.interfaces.PrivateBlotterView;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.AllocationHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.BlockTradeHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.FillsUpdateHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.OrderUpdateHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.QuoteEntrySentHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.QuoteRequestAckedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.QuoteResultActionedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.QuoteResultPassedHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers.TradeCancelHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view.PrivateBlotterTableProp;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.OasisFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrivateBlotterModel extends DefaultModel<PrivateBlotterView> {

    /**
     * MODOS:
     * ALL = muestra fills y ordenes.
     * FILLS = solo muestra los filss.
     * ORDERS = solo muestra las ordenes.
     */
    public enum Mode {
        ALL, FILLS, ORDERS
    }

    private final static Log log = LogFactory.getLog(PrivateBlotterModel.class);

    public static final String MODEL_NAME = "PrivateBlotterModel"; //$NON-NLS-1$

    /**
     * Singleton internal bus that carries most subscriptions: internal and out orders,
     * cancel-replace, massive out orders, block trade confirmations, trade cancel requests and
     * confirmations, the four quote events and service readiness.
     */
    private final InternalEventService intEvtService;

    /**
     * Singleton bus used for out order responses, fills, block trade confirmed responses, block
     * trades, allocation acks and trade cancel answers.
     */
    private final EventService eventService;

    /**
     * Maps event types to handler instances; inform depends on it, and initHandlers checks it to
     * tell whether registration has already happened.
     */
    private final HandlersManagerClient handlersManager = new HandlersManagerClient();

    /**
     * The handler fields stay null until initHandlers registers them; clearHandlers passes them to
     * the manager as they are.
     */
    private OrderUpdateHandler orderUpdateHndlr = null;

    private FillsUpdateHandler fillsUpdateHandler = null;

    private BlockTradeHandler blockTradeHandler = null;

    private AllocationHandler allocationHandler = null;

    private TradeCancelHandler tradeCancelHandler = null;

    private QuoteRequestAckedHandler quoteRequestAckedHandler = null;

    private QuoteEntrySentHandler quoteEntrySentHandler = null;

    private QuoteResultActionedHandler quoteResultActionedHandler = null;

    private QuoteResultPassedHandler quoteResultPassedHandler = null;

    /**
     * Loops over this list read a snapshot, so addView or removeView during a loop does not
     * disturb it. getViews returns this same instance to the service availability handlers, so
     * they also see views added later.
     */
    private final List<PrivateBlotterView> pBlotterViews = new CopyOnWriteArrayList<PrivateBlotterView>();

    private MultiViewServiceAvailableHandler servAvailHndlr;

    private MultiViewServiceUnavailableHandler servUnavailHndlr;

    /**
     * Ordered oldest first: addNewItem appends at the end and purgeData removes from index 0.
     */
    private List<PrivateBlotterItem> pblotterItems = null;

    /**
     * Zero turns purging off; any other value is the item count at which the next addNewItem
     * purges first.
     */
    private int purgeLimitHigh = 0;

    /**
     * Number of newest items kept after a purge.
     */
    private int purgeLimitLow = 700;

    /**
     * The item list is created before initHandlers runs, because the handlers built there receive
     * this model.
     */
    public PrivateBlotterModel() {
        pblotterItems = new LinkedList<PrivateBlotterItem>();
        intEvtService = InternalEventService.getInstance();
        eventService = EventService.getInstance();
        initHandlers();
        subscribeManagersEvents();
    }

    @Override
    public void addView(PrivateBlotterView view) throws ApplicationException {
        if (!pBlotterViews.contains(view)) {
            pBlotterViews.add(view);
        }
    }

    @Override
    public void removeView(PrivateBlotterView pblView) {
        try {
            // The superclass is updated first; if it throws, the view stays in pBlotterViews and
            // the error is only logged.
            super.removeView(pblView);
            pBlotterViews.remove(pblView);
        } catch (ApplicationException e) {
            log.error(e, e);
        }
    }

    /**
     * en el pblotter no se usa esto
     */
    public boolean isThisOrderAlreadyListed(String orderId, Status ostatus) {

        // Always false, so a caller never treats an order as already present.
        return false;
    }

    @Override
    public void askForInitialData() {

    }

    @Override
    public void clearInitialData() {
        // The cleared items are not written to the CSV file; they are dropped, unlike rows removed
        // by purgeData.
        pblotterItems.clear();
        for (PrivateBlotterView view : pBlotterViews) {
            view.clean();
        }

    }

    /**
     * Keeps only the newest purgeLimitLow items. With 1000 items and a low limit of 700, toPurge
     * is 300: items 0 to 299 are copied and saved in the background, removed from the list, and
     * every view is emptied and refilled with the remaining 700.
     */
    public void purgeData() {
        log.info("Purging excess data from private blotter model.."); //$NON-NLS-1$
        // Checked before anything changes, because items are normally added from tasks queued
        // through SwingTools.invokeLater.
        SwingTools.checkEDT(log);
        int toPurge = pblotterItems.size() - purgeLimitLow;
        // When the list already holds fewer items than the low limit, nothing is purged; a toPurge
        // of exactly zero still runs the save and the view rebuild, with no rows.
        if (toPurge < 0) {
            return;
        }
        log.info("Will purge " + toPurge + " items.."); //$NON-NLS-1$ //$NON-NLS-2$
        // A subList is a view over the oldest toPurge items, not a copy.
        List<PrivateBlotterItem> itemsToPurge = pblotterItems.subList(0, toPurge);
        // The copy is required because clearing the view below empties it while the background
        // thread may still be reading.
        List<PrivateBlotterItem> itemsToSave = new LinkedList<PrivateBlotterItem>(itemsToPurge);
        // File writing runs on its own thread so the caller's thread does not wait on disk I/O;
        // any exception there is only logged.
        new Thread(() -> {
            try {
                save(itemsToSave);
            } catch (Exception e) {
                log.error("", e); //$NON-NLS-1$
            }

        }).start();
        // Clearing the subList view removes those items from pblotterItems itself.
        itemsToPurge.clear();
        // Views are told nothing about which rows to drop, so each is emptied and the surviving
        // items are added back in order.
        for (PrivateBlotterView view : pBlotterViews) {
            view.clean();
        }
        for (PrivateBlotterItem item : pblotterItems) {
            addNewItemToViews(item);
        }

    }

    /**
     * Column header text is looked up by the enum constant's name under the
     * PrivateBlotterTableProp class.
     */
    private final static String toLocal(PrivateBlotterTableProp prop) {
        return Lang.instance().getLocalString(PrivateBlotterTableProp.class, prop.name());
    }

    /**
     * Appends items to one file per day named pb-yyyyMMdd.csv in the user data directory, writing
     * one row per item.
     */
    private void save(List<PrivateBlotterItem> items) {
        log.debug("Saving old half of private blotter.."); //$NON-NLS-1$
        String now = getToday();
        String filename = "pb-" + now + ".csv"; //$NON-NLS-1$ //$NON-NLS-2$
        String filePath = OasisFileUtils.getUserDataDir() + File.separator + filename;

        PrintWriter writer = null;
        try {
            // Existence is checked before opening, because opening in append mode creates the
            // file; this decides whether a header is needed.
            boolean fileExists = new File(filePath).exists();
            // Append mode lets several purges on the same day add to one file.
            writer = new PrintWriter(new FileOutputStream(filePath, true));
            if (!fileExists) {
                StringBuilder header = new StringBuilder();
                header.append(toLocal(PrivateBlotterTableProp.TIME)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.CONTRACT)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.OPERATION_TYPE)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.QUANTITY)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.PRICE)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.STOP_PRICE)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.BUY_ACCOUNT)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.SELL_ACCOUNT)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.SERVER_ORDER_ID)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.BUSINESS_ID)).append(","); //$NON-NLS-1$
                header.append(toLocal(PrivateBlotterTableProp.ITEM_DETAIL)).append(","); //$NON-NLS-1$
                writer.println(header.toString());
            }
            // Columns follow the header order: the eleven item fields, with the description last
            // and no trailing comma.
            for (PrivateBlotterItem pbItem : items) {
                StringBuilder row = new StringBuilder();
                row.append(pbItem.getTimestamp()).append(","); //$NON-NLS-1$
                row.append(pbItem.getSymbol()).append(","); //$NON-NLS-1$
                row.append(pbItem.getOperation()).append(","); //$NON-NLS-1$
                row.append(pbItem.getSize()).append(","); //$NON-NLS-1$
                row.append(pbItem.getPrice()).append(","); //$NON-NLS-1$
                row.append(pbItem.getStopPrice()).append(","); //$NON-NLS-1$
                row.append(pbItem.getBuyAccount()).append(","); //$NON-NLS-1$
                row.append(pbItem.getSellAccount()).append(","); //$NON-NLS-1$
                row.append(pbItem.getServerOrderId()).append(","); //$NON-NLS-1$
                row.append(pbItem.getBusinessId()).append(","); //$NON-NLS-1$
                row.append(pbItem.getDescription());

                writer.println(row.toString());
            }

        } catch (FileNotFoundException e) {
            // If the file cannot be opened, nothing is written and the items, already removed from
            // the model, are kept only in this log entry.
            log.error("", e); //$NON-NLS-1$
        } finally {
            // writer stays null when the PrintWriter could not be constructed.
            if (writer != null) {
                writer.close();
            }
            log.debug("Saving private blotter DONE."); //$NON-NLS-1$
        }

    }

    private String getToday() {
        // A new formatter is made on each call because save runs on background threads and
        // SimpleDateFormat instances must not be shared across threads. It uses the default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd"); //$NON-NLS-1$
        return formatter.format(new Date());
    }

    @Override
    public List<PrivateBlotterView> getViews() {
        // Returns the live list rather than a copy.
        return pBlotterViews;
    }

    @Override
    public void initHandlers() {
        // The ServiceReadyEvent entry marks that registration already happened, so repeated calls
        // do not create or register the handlers twice.
        if (!handlersManager.hasHandlerFor(ServiceReadyEvent.class)) {
            // Both readiness handlers watch only ProductManager and act on the shared view list.
            servAvailHndlr = new MultiViewServiceAvailableHandler(getViews(), ProductManager.class);
            servUnavailHndlr = new MultiViewServiceUnavailableHandler(getViews(), ProductManager.class);
            orderUpdateHndlr = new OrderUpdateHandler(this);
            fillsUpdateHandler = new FillsUpdateHandler(this);
            blockTradeHandler = new BlockTradeHandler(this);
            allocationHandler = new AllocationHandler(this);
            tradeCancelHandler = new TradeCancelHandler(this);
            quoteRequestAckedHandler = new QuoteRequestAckedHandler(this);
            quoteEntrySentHandler = new QuoteEntrySentHandler(this);
            quoteResultActionedHandler = new QuoteResultActionedHandler(this);
            quoteResultPassedHandler = new QuoteResultPassedHandler(this);
            handlersManager.addHandlerFor(servAvailHndlr, ServiceReadyEvent.class);
            handlersManager.addHandlerFor(servUnavailHndlr, ServiceNotReadyEvent.class);
            // One handler instance serves several event types; the order handler alone is
            // registered for five.
            handlersManager.addHandlerFor(orderUpdateHndlr, InternalOrderEvent.class);
            handlersManager.addHandlerFor(orderUpdateHndlr, OutOrderEvent.class);
            handlersManager.addHandlerFor(orderUpdateHndlr, OutOrderResponseEvent.class);
            handlersManager.addHandlerFor(orderUpdateHndlr, CancelReplaceOrderEvent.class);
            handlersManager.addHandlerFor(orderUpdateHndlr, MassiveOutOrderEvent.class);
            handlersManager.addHandlerFor(fillsUpdateHandler, FillEvent.class);
            handlersManager.addHandlerFor(blockTradeHandler, BTOrderConfirmedResponseEvent.class);
            handlersManager.addHandlerFor(blockTradeHandler, BlockTradeEvent.class);
            handlersManager.addHandlerFor(blockTradeHandler, BlockTradeConfirmationEvent.class);
            handlersManager.addHandlerFor(allocationHandler, AllocationAckEvent.class);
            handlersManager.addHandlerFor(tradeCancelHandler, TradeCancelConfirmationEvent.class);
            handlersManager.addHandlerFor(tradeCancelHandler, TradeCancelAnsweredEvent.class);
            handlersManager.addHandlerFor(tradeCancelHandler, TradeCancelRequestEvent.class);
            handlersManager.addHandlerFor(quoteRequestAckedHandler, QuoteRequestAcked.class);
            handlersManager.addHandlerFor(quoteEntrySentHandler, QuoteEntrySent.class);
            handlersManager.addHandlerFor(quoteResultActionedHandler, QuoteResultActioned.class);
            handlersManager.addHandlerFor(quoteResultPassedHandler, QuoteResultPassed.class);
        }
    }

    /**
     * Only ProductManager readiness is checked, the same service the readiness handlers watch.
     */
    public boolean hasDependingServicesActives() {
        return ServiceManager.getInstance().isReady(ProductManager.class);
    }

    @Override
    public void clearHandlers() {
        handlersManager.removeThisHandler(servAvailHndlr);
        handlersManager.removeThisHandler(servUnavailHndlr);
        handlersManager.removeThisHandler(orderUpdateHndlr);
        handlersManager.removeThisHandler(fillsUpdateHandler);
        handlersManager.removeThisHandler(blockTradeHandler);
        handlersManager.removeThisHandler(allocationHandler);
        handlersManager.removeThisHandler(tradeCancelHandler);
        handlersManager.removeThisHandler(quoteRequestAckedHandler);
        handlersManager.removeThisHandler(quoteEntrySentHandler);
        handlersManager.removeThisHandler(quoteResultActionedHandler);
        handlersManager.removeThisHandler(quoteResultPassedHandler);
    }

    @Override
    public void subscribeEvents() {
        try {
            // Each subscription passes this model, so every delivered event arrives at inform.
            intEvtService.subscribe(InternalOrderEvent.class, this);
            intEvtService.subscribe(OutOrderEvent.class, this);
            eventService.subscribe(OutOrderResponseEvent.class, this);
            intEvtService.subscribe(CancelReplaceOrderEvent.class, this);
            intEvtService.subscribe(BlockTradeConfirmationEvent.class, this);
            intEvtService.subscribe(MassiveOutOrderEvent.class, this);
            eventService.subscribe(FillEvent.class, this);
            eventService.subscribe(BTOrderConfirmedResponseEvent.class, this);
            eventService.subscribe(BlockTradeEvent.class, this);
            eventService.subscribe(AllocationAckEvent.class, this);
            eventService.subscribe(TradeCancelAnsweredEvent.class, this);
            intEvtService.subscribe(TradeCancelRequestEvent.class, this);
            intEvtService.subscribe(TradeCancelConfirmationEvent.class, this);
            intEvtService.subscribe(QuoteRequestAcked.class, this);
            intEvtService.subscribe(QuoteEntrySent.class, this);
            intEvtService.subscribe(QuoteResultActioned.class, this);
            intEvtService.subscribe(QuoteResultPassed.class, this);

        } catch (InvalidEventTypeException e) {
            log.error(e, e);
        }
    }

    @Override
    public void inform(GenericEvent ge) {
        // Events whose type has no registered handler are ignored.
        if (handlersManager.hasHandlerFor(ge)) {
            handlersManager.updateEvent(ge);
        }
    }

    /**
     * Called from the constructor, so readiness events reach the model before subscribeEvents
     * runs.
     */
    public void subscribeManagersEvents() {

        try {
            intEvtService.subscribe(ServiceReadyEvent.class, this);
            intEvtService.subscribe(ServiceNotReadyEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error(e, e);
        }
    }

    @Override
    public void unSubscribeEvents() {
    }

    /**
     * Live list; changes should happen on the same thread that runs addNewItem's queued tasks.
     */
    public List<PrivateBlotterItem> getPblotterItems() {
        return pblotterItems;
    }

    /**
     * Returns an empty string, never null, when no user is logged in or the user service cannot be
     * obtained.
     */
    public String getLoggedUser() {
        try {
            UserService usrSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
            User loggedUser = usrSrv.getCurrentUser();
            if (loggedUser == null) {
                return ""; //$NON-NLS-1$
            }
            return loggedUser.getName();
        } catch (ServiceException e) {
            log.error(e.getMessage());
            return ""; //$NON-NLS-1$
        }

    }

    private void addNewItemToViews(PrivateBlotterItem pbItem) {
        for (PrivateBlotterView view : pBlotterViews) {
            view.addNewItem(pbItem);
        }
    }

    public void addNewItem(final PrivateBlotterItem pbItem) {
        // Within the queued task the limit is checked before the new item is counted. With a high
        // limit of 1000, a low limit of 700 and 1000 items, the purge leaves 700, then the new
        // item makes 701. Views receive the item before the list does.
        SwingTools.invokeLater(() -> {
            applyPurgeLimit();
            addNewItemToViews(pbItem);
            pblotterItems.add(pbItem);
        });
    }

    /**
     * If the high limit is at or below the low limit, for example 500 against 700, purgeData
     * returns without change each time, so nothing is ever purged.
     */
    private void applyPurgeLimit() {
        if (getPurgeLimitHigh() == 0) {
            return;
        }
        if (getPurgeLimitHigh() <= pblotterItems.size()) {
            purgeData();
        }
    }

    public int getPurgeLimitHigh() {
        return purgeLimitHigh;
    }

    /**
     * Not validated; the new value takes effect on the next addNewItem.
     */
    public void setPurgeLimitHigh(int purgeLimitHigh) {
        this.purgeLimitHigh = purgeLimitHigh;
    }

    public int getPurgeLimitLow() {
        return purgeLimitLow;
    }

    /**
     * Not validated; it sets how many items the next purge keeps.
     */
    public void setPurgeLimitLow(int purgeLimitLow) {
        this.purgeLimitLow = purgeLimitLow;
    }

}
