/*
 * Serves as the model behind the main window: it subscribes itself to the internal and external
 * event services and hands each incoming event to the handler registered for that event type in a
 * HandlersManagerClient. It also offers perspective operations (open, close, add, duplicate,
 * rename, attach, detach, remove) and save, revert and disconnect actions, which delegate to the
 * perspective service and configurators looked up through ServiceManager and SingletonRegistry.
 * Status bar text reaches the MainWindow only through sendMessageToStatusBar, which does nothing
 * until setView has supplied a view. One anonymous focus observer is attached to each perspective
 * and turns product focus changes into status bar messages through a shared
 * ProductDetailsToStatusBar. The expected order is: construct, which subscribes; setView;
 * initHandlers, before which inform forwards nothing; and cleanup, which unsubscribes.
 */
package com.norvidor.client.gui.ui.mainview.model;

import com.norvidor.client.arch.common.GenericObserver;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestReceivedEvent;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.configuration.configurators.exception.NoSuchConfiguratorException;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ExceptionEvent;
import com.norvidor.client.events.external.TradeCancelAnsweredEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationRequestEvent;
import com.norvidor.client.events.external.TradeCancelTimeoutEvent;
import com.norvidor.client.events.internal.AllocationAckEvent;
import com.norvidor.client.events.internal.BTOrderConfirmedResponseEvent;
import com.norvidor.client.events.internal.BlockTradeEvent;
import com.norvidor.client.events.internal.BusinessReject;
import com.norvidor.client.events.internal.ClosedPerspectiveEvent;
import com.norvidor.client.events.internal.ErrorEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.events.internal.LibraryUpdatedEvent;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.events.internal.PortfolioUpdateEvent;
import com.norvidor.client.events.internal.ProductPropertiesEvent;
import com.norvidor.client.events.internal.QuoteEvent;
import com.norvidor.client.gui.configurators.PerspectiveServiceConfigurator;
import com.norvidor.client.gui.configurators.XMLGUIClientConfigurator;
import com.norvidor.client.gui.events.internal.ActivePerspectiveEvent;
import com.norvidor.client.gui.events.internal.AddedPerspectiveEvent;
import com.norvidor.client.gui.events.internal.AttachPerspectiveEvent;
import com.norvidor.client.gui.events.internal.DetachPerspectiveEvent;
import com.norvidor.client.gui.events.internal.PerspectivePanelChangedEvent;
import com.norvidor.client.gui.events.internal.RemovedPerspectiveEvent;
import com.norvidor.client.gui.events.internal.RenamedPerspectiveEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.interfaces.PerspectiveService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.model.handlers.ActivePerspectiveEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.AddedPerspectiveEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.AttachPerspectiveEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.BTAndGiveUpConfirmationEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.BlockTradeEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.ClosedPerspectiveEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.DetachPerspectiveEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.FocusObserverHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.MarketStatusUpdateEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.OrderExceptionsEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.OrderFilledHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.PerspectivePanelChangedEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.PortfolioEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.ProductDetailsToStatusBar;
import com.norvidor.client.gui.ui.mainview.model.handlers.QuoteRequestReceivedEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.QuoteResponseSnapshotEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.RemovedPerspectiveEventHandler;
import com.norvidor.client.gui.ui.mainview.model.handlers.RenamedPerspectiveEventHandler;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.MenuBarMessenger;
import com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model.BusinessErrorHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.businesserror.model.ErrorEventHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.TradeCancelAnsweredHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.TradeCancelConfirmationRequestHandler;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.manager.ProductsForUpdateAdmin;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 
 * @brief Modelo para la vista de la pantalla principal de xtrader.
 * 
 */
public class MainWindowModel implements Subscriber, GenericObserver
{
    /**
     * Shared by all instances; the one-argument sendMessageToStatusBar logs each message here at
     * debug level.
     */
    private static final Log log = LogFactory.getLog(MainWindowModel.class);
    /**
     * Null until setView is called; both sendMessageToStatusBar overloads check for null, but
     * renamePerspective uses it without a check.
     */
    private MainWindow view;
    /**
     * Set by initSubscriptions and reused by subscribeManagersEvents and
     * unsubscribeManagersEvents, so those two depend on it having been assigned first.
     */
    private InternalEventService intEvtService;
    /**
     * Maps event classes to their handlers; filled only by initHandlers and consulted by inform
     * for every delivered event.
     */
    private final HandlersManagerClient handlersManager = new HandlersManagerClient();
    /**
     * Created in the constructor with this model as an observer, so anything the messenger sends
     * arrives in update and ends up on the status bar; disconnect removes that link.
     */
    private final MenuBarMessenger messenger;
    /**
     * The single ProductDetailsToStatusBar shared by the focus observer and by
     * updateStatusBarWithDataFromSelectedProduct, so whatever product id either of them sets is
     * the state the other sees next.
     */
    private final ProductDetailsToStatusBar productFocusObserver = new ProductDetailsToStatusBar();
    /**
     * One instance registered on every perspective, so removePerspective can detach exactly the
     * object that addPerspective, duplicatePerspective or setAsFocusObserverForAllPerspectives
     * attached.
     */
    private final GenericObserver focusObserver;
    /**
     * Upper bound checked in addPerspective and duplicatePerspective against the current
     * perspective count: with 29 perspectives a new one may still be created, giving 30, while at
     * 30 only an information dialog is shown.
     */
    private static final int MAX_PERSPECTIVES = 30;

    /**
     * The order matters: initSubscriptions assigns intEvtService, which subscribeManagersEvents
     * later uses for the ServiceReadyEvent subscription. Handlers are not registered here, so
     * events arriving before initHandlers is called find no handler in inform.
     */
    public MainWindowModel()
    {
        log.debug("Instantiating class MainWindowModel..");
        messenger = new MenuBarMessenger();
        messenger.addObserver(this);
        initSubscriptions();
        // Receives the focused product id from a perspective; it must be a String, since it is
        // cast directly. The status bar is updated only when isChanged reports a difference, which
        // avoids repeating the same message on each focus notification.
        focusObserver = new GenericObserver() {
            @Override
            public void update(Object pid)
            {
                log.info("MWM.update(" + pid + ")");
                getProductDetailsToStatusBar().setProductId((String) pid);
                if (getProductDetailsToStatusBar().isChanged())
                {
                    sendMessageToStatusBar(getProductDetailsToStatusBar().buildStatusBarMessage());
                }
            }
        };
        subscribeManagersEvents();
    }

    public void setView(MainWindow xtrader)
    {
        view = xtrader;
    }

    public MainWindow getView()
    {
        return view;
    }

    /**
     * Internal GUI events come from InternalEventService and the others from EventService. All
     * subscriptions share one try block, so an InvalidEventTypeException on one type is logged and
     * every type after it in this list stays unsubscribed.
     */
    private void initSubscriptions()
    {
        intEvtService = InternalEventService.getInstance();
        try
        {
            intEvtService.subscribe(AddedPerspectiveEvent.class, this);
            intEvtService.subscribe(RemovedPerspectiveEvent.class, this);
            intEvtService.subscribe(RenamedPerspectiveEvent.class, this);
            intEvtService.subscribe(ClosedPerspectiveEvent.class, this);
            intEvtService.subscribe(ActivePerspectiveEvent.class, this);
            intEvtService.subscribe(PerspectivePanelChangedEvent.class, this);
            intEvtService.subscribe(DetachPerspectiveEvent.class, this);
            intEvtService.subscribe(AttachPerspectiveEvent.class, this);
            intEvtService.subscribe(ProductPropertiesEvent.class, this);
            EventService.getInstance().subscribe(TradeCancelTimeoutEvent.class, this);
            EventService.getInstance().subscribe(ExceptionEvent.class, this);
            EventService.getInstance().subscribe(BTOrderConfirmedResponseEvent.class, this);
            EventService.getInstance().subscribe(AllocationAckEvent.class, this);
            EventService.getInstance().subscribe(BlockTradeEvent.class, this);
            EventService.getInstance().subscribe(QuoteEvent.class, this);
            EventService.getInstance().subscribe(MarketStatusEvent.class, this);
            EventService.getInstance().subscribe(BusinessReject.class, this);
            EventService.getInstance().subscribe(ErrorEvent.class, this);
            EventService.getInstance().subscribe(QuoteRequestReceivedEvent.class, this);
            EventService.getInstance().subscribe(TradeCancelConfirmationRequestEvent.class, this);
            EventService.getInstance().subscribe(TradeCancelAnsweredEvent.class, this);
            EventService.getInstance().subscribe(PortfolioUpdateEvent.class, this);
            EventService.getInstance().subscribe(FillEvent.class, this);
        } catch (InvalidEventTypeException e)
        {
            log.error(e, e);
        }
    }

    /**
     * Undoes both groups of subscriptions made in the constructor. The messenger observer is not
     * touched here; disconnect removes it.
     */
    public void cleanup()
    {
        resetSubscriptions();
        unsubscribeManagersEvents();
    }

    /**
     * Mirrors initSubscriptions type by type, so a type added there must also be added here or the
     * model stays subscribed after cleanup. As in the subscribe path, a failure on one type skips
     * the rest.
     */
    private void resetSubscriptions()
    {
        intEvtService = InternalEventService.getInstance();
        try
        {
            intEvtService.unsubscribe(AddedPerspectiveEvent.class, this);
            intEvtService.unsubscribe(RemovedPerspectiveEvent.class, this);
            intEvtService.unsubscribe(RenamedPerspectiveEvent.class, this);
            intEvtService.unsubscribe(ClosedPerspectiveEvent.class, this);
            intEvtService.unsubscribe(ActivePerspectiveEvent.class, this);
            intEvtService.unsubscribe(PerspectivePanelChangedEvent.class, this);
            intEvtService.unsubscribe(DetachPerspectiveEvent.class, this);
            intEvtService.unsubscribe(AttachPerspectiveEvent.class, this);
            intEvtService.unsubscribe(ProductPropertiesEvent.class, this);
            EventService.getInstance().unsubscribe(TradeCancelTimeoutEvent.class, this);
            EventService.getInstance().unsubscribe(ExceptionEvent.class, this);
            EventService.getInstance().unsubscribe(BTOrderConfirmedResponseEvent.class, this);
            EventService.getInstance().unsubscribe(AllocationAckEvent.class, this);
            EventService.getInstance().unsubscribe(BlockTradeEvent.class, this);
            EventService.getInstance().unsubscribe(QuoteEvent.class, this);
            EventService.getInstance().unsubscribe(MarketStatusEvent.class, this);
            EventService.getInstance().unsubscribe(BusinessReject.class, this);
            EventService.getInstance().unsubscribe(ErrorEvent.class, this);
            EventService.getInstance().unsubscribe(QuoteRequestReceivedEvent.class, this);
            EventService.getInstance().unsubscribe(TradeCancelConfirmationRequestEvent.class, this);
            EventService.getInstance().unsubscribe(TradeCancelAnsweredEvent.class, this);
            EventService.getInstance().unsubscribe(PortfolioUpdateEvent.class, this);
            EventService.getInstance().unsubscribe(FillEvent.class, this);
        } catch (InvalidEventTypeException e)
        {
            log.error(e, e);
        }
    }

    /**
     * Kept separate from initSubscriptions; ServiceReadyEvent is routed by initHandlers to
     * FocusObserverHandler.
     */
    private void subscribeManagersEvents()
    {
        try
        {
            intEvtService.subscribe(ServiceReadyEvent.class, this);
        } catch (InvalidEventTypeException e)
        {
            log.error(e, e);
        }
    }

    private void unsubscribeManagersEvents()
    {
        try
        {
            intEvtService.unsubscribe(ServiceReadyEvent.class, this);
        } catch (InvalidEventTypeException e)
        {
            log.error(e, e);
        }
    }

    /**
     * Each subscribed event class is bound to a handler instance.
     * BTAndGiveUpConfirmationEventHandler serves both BTOrderConfirmedResponseEvent and
     * AllocationAckEvent, and TradeCancelAnsweredHandler serves both the answer and the timeout,
     * each through a separate instance. BusinessErrorHandler, ErrorEventHandler and
     * PortfolioEventHandler are built without a reference to this model.
     */
    public void initHandlers()
    {
        log.info("Initializing handlers..");
        handlersManager.addHandlerFor(new FocusObserverHandler(this), ServiceReadyEvent.class);
        handlersManager.addHandlerFor(new MarketStatusUpdateEventHandler(this), MarketStatusEvent.class);
        handlersManager.addHandlerFor(new AddedPerspectiveEventHandler(this), AddedPerspectiveEvent.class);
        handlersManager.addHandlerFor(new ActivePerspectiveEventHandler(this), ActivePerspectiveEvent.class);
        handlersManager.addHandlerFor(new RemovedPerspectiveEventHandler(this), RemovedPerspectiveEvent.class);
        handlersManager.addHandlerFor(new RenamedPerspectiveEventHandler(this), RenamedPerspectiveEvent.class);
        handlersManager.addHandlerFor(new ClosedPerspectiveEventHandler(this), ClosedPerspectiveEvent.class);
        handlersManager
                .addHandlerFor(new PerspectivePanelChangedEventHandler(this), PerspectivePanelChangedEvent.class);
        handlersManager.addHandlerFor(new BlockTradeEventHandler(this), BlockTradeEvent.class);
        handlersManager.addHandlerFor(new BTAndGiveUpConfirmationEventHandler(this),
                BTOrderConfirmedResponseEvent.class);
        handlersManager.addHandlerFor(new BTAndGiveUpConfirmationEventHandler(this), AllocationAckEvent.class);
        handlersManager.addHandlerFor(new DetachPerspectiveEventHandler(this), DetachPerspectiveEvent.class);
        handlersManager.addHandlerFor(new AttachPerspectiveEventHandler(this), AttachPerspectiveEvent.class);
        handlersManager
                .addHandlerFor(new QuoteResponseSnapshotEventHandler(this), ProductPropertiesEvent.class);
        handlersManager.addHandlerFor(new OrderExceptionsEventHandler(this), ExceptionEvent.class);
        handlersManager.addHandlerFor(new BusinessErrorHandler(), BusinessReject.class);
        handlersManager.addHandlerFor(new ErrorEventHandler(), ErrorEvent.class);
        handlersManager.addHandlerFor(new QuoteRequestReceivedEventHandler(this),
                QuoteRequestReceivedEvent.class);
        handlersManager.addHandlerFor(new TradeCancelConfirmationRequestHandler(this),
                TradeCancelConfirmationRequestEvent.class);
        handlersManager.addHandlerFor(new TradeCancelAnsweredHandler(this), TradeCancelAnsweredEvent.class);
        handlersManager.addHandlerFor(new TradeCancelAnsweredHandler(this), TradeCancelTimeoutEvent.class);
        handlersManager.addHandlerFor(new PortfolioEventHandler(), PortfolioUpdateEvent.class);
        handlersManager.addHandlerFor(new OrderFilledHandler(this), FillEvent.class);
    }

    /**
     * Establece Perspectiva seleccionada por el usuario
     * 
     * @param perspective
     * @throws ApplicationException
     */
    public void setSelectedPerspective(String perspective) throws ApplicationException
    {
        // Establece Perspectiva seleccionada en el Focus
        try
        {
            // The same ServiceManager lookup is used both as a PerspectiveService and as a
            // FocusService. The selection is stored in the focus service before the perspective is
            // looked up by name and its focused product shown.
            PerspectiveService pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            FocusService fService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            fService.setSelectedPerspective(perspective);
            Perspective p = pService.getPerspectiveByName(perspective);

            updateStatusBarWithDataFromSelectedProduct(p);
        } catch (UnAvailableServiceException e)
        {
            throw new ApplicationException(e);
        } catch (PerspectiveNotActiveException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Unlike the focus observer, this path sends the message without checking isChanged, so
     * switching perspectives always rewrites the status bar. If the perspective has no selected
     * product, ProductNotSelectedException leaves the bar as it is; other service errors are only
     * logged.
     */
    private void updateStatusBarWithDataFromSelectedProduct(Perspective selectedPerspective)
    {
        try
        {
            FocusService focusService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            String prodId = focusService.getSelectedProductID(selectedPerspective);
            getProductDetailsToStatusBar().setProductId(prodId);
            sendMessageToStatusBar(getProductDetailsToStatusBar().buildStatusBarMessage());
        } catch (ProductNotSelectedException e)
        {
            // no mostrar nada
        } catch (ServiceException e)
        {
            log.error("", e);
        }
    }

    /**
     * Attaches the shared focusObserver to every perspective the service currently holds;
     * perspectives created later get it from addPerspective or duplicatePerspective. A
     * ServiceException is logged and stops the loop.
     */
    public void setAsFocusObserverForAllPerspectives()
    {
        Collection<Perspective> perspectivesCollection;
        try
        {
            PerspectiveService pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            perspectivesCollection = pService.getPerspectives();
            for (Perspective perspective : perspectivesCollection)
                getFocusService().addFocusObserver(focusObserver, perspective);
        } catch (ServiceException e)
        {
            log.error(e, e);
        }
    }

    /**
     * Subscriber callback for every event type subscribed above; events without a registered
     * handler are silently dropped.
     */
    public void inform(GenericEvent ge)
    {
        if (handlersManager.hasHandlerFor(ge))
        {
            handlersManager.updateEvent(ge);
        }
    }

    /**
     * GenericObserver callback, reached through the MenuBarMessenger registered in the
     * constructor, that shows the message on the status bar.
     */
    @Override
    public void update(Object msg)
    {
        sendMessageToStatusBar(msg);
    }

    /**
     * 
     * @param msg
     *            : mensaje a ser mostrado en la barra
     */
    public void sendMessageToStatusBar(Object msg)
    {
        // The message is cast to String and shown in bold 12-point Verdana with a null color
        // argument, while the two-argument overload passes its color through and does not log.
        if (view != null)
        {
            log.debug("STATUS BAR MESSAGE : [" + msg + "]");
            view.setMessageToStatusBar((String) msg, new Font("Verdana", Font.BOLD, 12), null);
        }
    }

    /**
     * 
     * @param msg
     *            : mensaje a ser mostrado en la barra
     * @param color
     *            : color de la fuente
     */
    public void sendMessageToStatusBar(Object msg, Color color)
    {
        if (view != null)
        {
            view.setMessageToStatusBar((String) msg, new Font("Verdana", Font.BOLD, 12), color);
        }
    }

    /**
     * Helper method para abrir una perspectiva
     * 
     * @param tabName
     * @throws ApplicationException
     */
    public void openPerspective(String tabName) throws ApplicationException
    {
        // Uses getService, unlike getPerspectiveByName and detachPerspective, which use
        // getStartingService; any ServiceException is wrapped in an ApplicationException.
        try
        {
            PerspectiveService pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            pService.openPerspective(tabName);
        } catch (ServiceException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Helper method para obtener una perspectiva a partir del nombre.
     * 
     * @param tabName
     * @return Perspective
     * @throws ApplicationException
     */
    public Perspective getPerspectiveByName(String tabName) throws ApplicationException
    {
        try
        {
            // Also reached while the service starts: the detach of a perspective saved detached.
            PerspectiveService pService = ServiceManager.getInstance().getStartingService(
                    PerspectiveManager.class);
            return pService.getPerspectiveByName(tabName);
        } catch (ServiceException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Método helper para cerrar una perspectiva
     * 
     * @param perspectiveName
     * @throws ApplicationException
     */
    public void closePerspective(String perspectiveName) throws ApplicationException
    {
        try
        {
            PerspectiveService pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);

            pService.closePerspective(perspectiveName);
        } catch (ServiceException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Detaches a perspective in a separate frame.
     * 
     * @param perspectiveName
     * @throws ApplicationException
     */
    public void detachPerspective(String perspectiveName) throws ApplicationException
    {
        try
        {
            // Uses getStartingService for the same reason given in getPerspectiveByName, so a
            // perspective saved as detached can be detached while the service is still starting.
            PerspectiveService pService = ServiceManager.getInstance().getStartingService(
                    PerspectiveManager.class);
            pService.detachPerspective(perspectiveName);
        } catch (ServiceException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Attaches a perspective from a separate frame to the main frame.
     * 
     * @param perspectiveName
     * @throws ApplicationException
     */
    public void attachPerspective(String perspectiveName) throws ApplicationException
    {
        try
        {
            PerspectiveManager pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            pService.attachPerspective(perspectiveName);
        } catch (ServiceException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Método helper para remover una perspectiva
     * 
     * @param perspectiveName
     * @throws ApplicationException
     */
    public void removePerspective(String perspectiveName) throws ApplicationException
    {
        // The perspective is looked up and its focus observer detached while it is still
        // registered under this name; only then does removePerspective drop it.
        try
        {
            PerspectiveManager pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            Perspective p = pService.getPerspectiveByName(perspectiveName);
            getFocusService().removeFocusObserver(focusObserver, p);
            pService.removePerspective(perspectiveName);
        } catch (ServiceException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Método helper para agregar una nueva perspectiva
     * 
     * @param perspectiveName
     * @throws ApplicationException
     */
    public void addPerspective(String perspectiveName) throws ApplicationException
    {
        try
        {
            log.info("addPerspective(" + perspectiveName + ") ");
            PerspectiveManager pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            // The limit is checked against the count before creation; when it is reached, the user
            // sees an information dialog and no perspective or observer is created.
            if (pService.getPerspectives().size() >= MAX_PERSPECTIVES)
            {
                JOptionPane
                        .showMessageDialog(
                                null,
                                "No se pueden crear más perspectivas, se alcanzó el máximo número de perspectivas permitido",
                                "Máximo alcanzado", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                // Creates the perspective, places it in the window and attaches the shared focus
                // observer so that product focus in the new tab reaches the status bar.
                Perspective perspective = pService.createPerspective(perspectiveName);
                pService.addPerspectiveToWindow(perspective, perspectiveName, false);
                getFocusService().addFocusObserver(focusObserver, perspective);
            }
        } catch (ServiceException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Renames the perspective in the manager first, then finds the tab by its old title to update
     * the visible text. A negative index means no tab carries the old name and the title is left
     * unchanged. The view must already be set, since it is used without a null check.
     */
    public void renamePerspective(String perspectiveName, String newPerspectiveName)
            throws ApplicationException
    {
        try
        {
            PerspectiveManager pm;
            log.info("renamePerspective(" + perspectiveName + ", " + newPerspectiveName + ")");

            pm = ServiceManager.getInstance().getService(PerspectiveManager.class);
            Perspective oldPerspective = pm.getPerspectiveByName(perspectiveName);
            pm.renamePerspective(oldPerspective, newPerspectiveName);
            int index = view.getPerspectivePane().indexOfTab(perspectiveName);
            if (index >= 0)
            {
                log.info("setting title " + newPerspectiveName + " at index : " + index);
                view.getPerspectivePane().setTitleAt(index, newPerspectiveName);
            }
        } catch (ServiceException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Método helper para duplicar una perspectiva
     * 
     * @param perspectiveName
     * @param newPerspectiveName
     * @throws ApplicationException
     */
    public void duplicatePerspective(String perspectiveName, String newPerspectiveName)
            throws ApplicationException
    {
        try
        {
            log.info("duplicatePerspective(" + perspectiveName + ", " + newPerspectiveName + ")");

            PerspectiveManager pService = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);

            // Same perspective limit as addPerspective.
            if (pService.getPerspectives().size() >= MAX_PERSPECTIVES)
            {
                JOptionPane
                        .showMessageDialog(
                                null,
                                "No se pueden crear más perspectivas, se alcanzó el máximo número de perspectivas permitido",
                                "Máximo alcanzado", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                // The copy is built by creating an empty perspective under the new name and then
                // serializing the source perspective to XML under that new name, using the count
                // read after createPerspective. The views described in that XML are then added to
                // the new perspective before it is placed in the window, activated and given the
                // focus observer.
                Perspective perspective = pService.createPerspective(newPerspectiveName);
                Perspective oldPerspective = pService.getPerspectiveByName(perspectiveName);
                XMLGUIClientConfigurator xmlClientConfig = SingletonRegistry
                        .getSingleton(XMLGUIClientConfigurator.class);
                PerspectiveServiceConfigurator psc = (PerspectiveServiceConfigurator) xmlClientConfig
                        .getConfigurator(PerspectiveManager.class);
                Element oldXML = psc.generatePerspectiveXML(oldPerspective, newPerspectiveName, pService
                        .getPerspectives().size(), false);
                psc.addViewsToPerspective(oldXML, perspective);
                pService.addPerspectiveToWindow(perspective, newPerspectiveName, false);
                perspective.activate();
                getFocusService().addFocusObserver(focusObserver, perspective);
            }
        } catch (ServiceException | NoSuchConfiguratorException | ConfigurationException e)
        {
            throw new ApplicationException(e);
        }
    }

    public void disconnect() throws ApplicationException
    {

        try
        {
            // The messenger observer is removed only after the order routing connection has
            // disconnected; if disconnect throws ConnectionException, the observer stays
            // registered.
            OrderRoutingConnectionManager orderRoutingCM = SingletonRegistry
                    .getSingleton(OrderRoutingConnectionManager.class);
            orderRoutingCM.disconnect();
            messenger.removeObserver(this);
        } catch (ConnectionException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Saves perspectives first and then the product update list; a ConfigurationException from the
     * first save skips the second.
     */
    public void saveConfig() throws ApplicationException
    {
        try
        {
            XMLGUIClientConfigurator xmlClientConfig = SingletonRegistry
                    .getSingleton(XMLGUIClientConfigurator.class);
            xmlClientConfig.savePerspectivesConfig();
            ProductsForUpdateAdmin prodForAdmin = SingletonRegistry
                    .getSingleton(ProductsForUpdateAdmin.class);
            prodForAdmin.save();
        } catch (ConfigurationException e)
        {
            throw new ApplicationException(e);
        }
    }

    public void saveFilterTemplates() throws ApplicationException
    {
        try
        {
            XMLGUIClientConfigurator xmlClientConfig = SingletonRegistry
                    .getSingleton(XMLGUIClientConfigurator.class);
            xmlClientConfig.saveFilterTemplates();
        } catch (ConfigurationException e)
        {
            throw new ApplicationException(e);
        }
    }

    public void savePortfolios() throws ApplicationException
    {
        try
        {
            XMLGUIClientConfigurator xmlClientConfig = SingletonRegistry
                    .getSingleton(XMLGUIClientConfigurator.class);
            xmlClientConfig.savePorfolios();
            // LibraryUpdatedEvent is published on the internal bus only after the portfolios were
            // saved without a ConfigurationException.
            InternalEventService.getInstance(). publish(new LibraryUpdatedEvent());
        } catch (ConfigurationException e)
        {
            throw new ApplicationException(e);
        }
    }

    /**
     * Deletes the saved perspective configuration, the filter templates and the product update
     * list, then reloads perspectives from whatever configuration remains. ConfigurationException
     * is rethrown wrapped; any other exception is logged and swallowed, so callers see no failure.
     */
    public void revertConfig() throws ApplicationException
    {
        try
        {
            log.info("Reverting perspectives config to default.. ");
            XMLGUIClientConfigurator xmlClientConfig = SingletonRegistry
                    .getSingleton(XMLGUIClientConfigurator.class);
            xmlClientConfig.deletePerspectiveConfig();
            xmlClientConfig.deleteFilterTemplates();
            ProductsForUpdateAdmin prodForAdmin = SingletonRegistry
                    .getSingleton(ProductsForUpdateAdmin.class);
            prodForAdmin.delete();
            reloadPerspectives();
        } catch (ConfigurationException e)
        {
            throw new ApplicationException(e);
        } catch (Exception e)
        {
            log.error("", e);
        }
    }

    /**
     * The service obtained as a PerspectiveService is cast to PerspectiveManager to reach
     * reloadPerspectives; an unavailable service is only logged.
     */
    private void reloadPerspectives()
    {
        try
        {
            PerspectiveManager pm;
            log.debug("Reloading perspectives.. ");

            PerspectiveService ps = ServiceManager.getInstance().getService(
                    PerspectiveManager.class);
            pm = (PerspectiveManager) ps;
            pm.reloadPerspectives();
        } catch (UnAvailableServiceException e)
        {
            log.error("", e);
        }
    }

    /**
     * Returns the shared instance, not a copy, so callers change the same product id and change
     * state the focus observer uses.
     */
    public ProductDetailsToStatusBar getProductDetailsToStatusBar()
    {
        return productFocusObserver;
    }

    /**
     * Returns null when the lookup throws ServiceException instead of passing the exception on;
     * callers here use the result directly.
     */
    private FocusService getFocusService()
    {
        try
        {
            return ServiceManager.getInstance().getService(PerspectiveManager.class);
        } catch (ServiceException e)
        {
            return null;
        }
    }
}// end MainWindowModel
