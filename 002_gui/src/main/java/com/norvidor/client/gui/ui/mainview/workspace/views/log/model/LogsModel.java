/*
 * Keeps the rows shown by the logs views and refreshes those views as log records arrive. The
 * constructor subscribes the model to service-ready, service-not-ready and log record events and
 * registers one handler for each event type. inform routes each event to its handler. For a log
 * record, LogRecordHandler calls update, which turns the record into one row of twelve cells. The
 * row is filed into the all list and, depending on its operation, into the orders or fills list,
 * each capped at MAX_LOG_RECORDS rows. After that, refreshLogsView is called on every registered
 * view. The controller reads the live lists through getFilteredLogRecordsFor.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.model;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.events.ServiceNotReadyEvent;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.LogRecordEvent;
import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.MultiViewServiceAvailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.generic.model.handlers.MultiViewServiceUnavailableHandler;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.interfaces.LogsView;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogCellElement;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogsViewImpl;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.misc.LogRecordProp;
import com.norvidor.client.services.log.misc.LoggedOperation;
import com.norvidor.client.services.log.records.AbstractLogRecord;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the model for the 
 * {@link com.norvidor.client.gui.ui.mainview.workspace.views.log.view.LogsViewImpl LogsView} 
 * in charge of keeping in memory the log records to be displayed in the view of the 
 * logs; the model provides all the requested logs for the Log View and 
 * controls the amount of the kept logs in memory.
 * <p><p><b>SubscribeManagerEvents</b>
 * <p>{@link com.norvidor.client.events.internal.LogRecordEvent LogRecordEvent}
 * <p>{@link com.norvidor.client.arch.services.events.ServiceReadyEvent ServiceReadyEvent}
 * <p>{@link com.norvidor.client.arch.services.events.ServiceNotReadyEvent ServiceNotReadyEvent}
 *
 *
 */
public class LogsModel extends DefaultModel<LogsView> implements Subscriber
{

    public enum Mode {
    	ALL,
    	FILLS,
    	ORDERS
    }

	private static final Log log = LogFactory.getLog(LogsModel.class);
	
    public static final String MODEL_NAME = "LogsModel";

    /**
     * Views that get refreshLogsView calls; addView does not add duplicates.
     */
    private List<LogsView> logsViews;
    /**
     * Each inner list is one row whose cells follow the order built in update. A row object is
     * shared by the all list and at most one of the orders or fills lists.
     */
    private List<List<LogCellElement>> orderslogRecords;
    private List<List<LogCellElement>> fillslogRecords;
    private List<List<LogCellElement>> alllogRecords;

    /**
     * This field means the maximum quantity of logs kept in memory 
     * for each list of log records.
     */    
    private static final int MAX_LOG_RECORDS = 120;

    private HandlersManagerClient handlersManager = null;
    private InternalEventService intEvtService;

    private MultiViewServiceAvailableHandler servAvailHndlr = null;
    private MultiViewServiceUnavailableHandler servUnavailHndlr = null;

    private LogRecordHandler logRecordHandler = null;

    /**
     * Creates a new LogsModel with the initial information 
     * and subscribing to events to keep wait for the information to arrive.
     */
    public LogsModel()
    {
    	logsViews = new ArrayList<LogsView>();
    	orderslogRecords = new ArrayList<List<LogCellElement>>();
    	fillslogRecords = new ArrayList<List<LogCellElement>>();
    	alllogRecords = new ArrayList<List<LogCellElement>>();
        // The lists and the handler manager are created before subscribing, so an event delivered
        // during construction finds them initialised. An event that arrives before initHandlers
        // finishes has no handler, and inform drops it.
        handlersManager = new HandlersManagerClient();
        intEvtService = InternalEventService.getInstance();

        subscribeManagersEvents();
        subscribeLogEvents();
        initHandlers();
    }

    public void addView(LogsView view) throws ApplicationException
    {
    	if(!logsViews.contains(view))
        logsViews.add(view);
    }

    /**
     * Set a new Look and Feel for the GUI.
     *
     * @param lookAndFeel the new L&F
     */
    public void updateLookAndFeel(PlasticXPLookAndFeel lookAndFeel)
    {
        // UIManager is global, so setting the look and feel affects the whole application. The
        // per-view step is re-skinning its root pane, which assumes each view is a LogsViewImpl.
        // An unsupported look and feel leaves the views as they were.
        for (LogsView aView : logsViews) {
            try
            {
                UIManager.setLookAndFeel(lookAndFeel);
                UIManager.put("AuditoryCues.playList", UIManager.get("AuditoryCues.defaultCueList"));

                SwingUtilities.updateComponentTreeUI(((LogsViewImpl) aView).getRootPane());
            } catch (UnsupportedLookAndFeelException e)
            {
                // an unsupported look and feel is ignored
            }
        }
    }

    public List<LogsView> getViews()
    {
        return logsViews;
    }

    public void removeView(LogsView view)
    {
        try
        {
            // If super.removeView throws, the local removal is skipped and the view keeps getting
            // refreshes.
            super.removeView(view);
            logsViews.remove(view);
        } catch (ApplicationException e)
        {
            log.error(e, e);
        }
    }

    private void updateView(LogRecordColorWrapper wrapper)
    {
        for (LogsView view : logsViews)
        {
            view.refreshLogsView(wrapper);
        }
    }

    /**
     * Add the received log to the model and refresh the views
     *
     * @param record the log record received
     */
    public void update(LogRecordColorWrapper record)
    {
        // A null record is logged and ignored, so the lists and views stay unchanged.
        List<LogCellElement> data = new ArrayList<LogCellElement>();

        if (record == null) {
        	log.error("record is null");
        	return;
        }
        // Cell order matters: addLogRecord reads the operation cell at index
        // LogRecordProp.OPERATION_TYPE.ordinal(). Here it is the fourth cell, index 3, and it must
        // hold a LoggedOperation for that cast to succeed. Every cell takes the wrapper's
        // foreground and background colours.
        String timeStr = AbstractLogRecord.getTimeStr(record.value().getTime());
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), timeStr));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getSegment()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getItem()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getOperation()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getDetailItem()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getStopPrice()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getIceberg()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getAccounts()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getServerId()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getBusinessId()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getOperationResult()));
        data.add(new LogCellElement(record.getColorFg(), record.getColorBg(), record.value().getReason()));      

        // The row is stored before the views are refreshed, so a view that reads the model during
        // refresh already sees it.
        addLogRecord(data);
        updateView(record);
    }

    /**
     * These sets are built by field initialisers, which run before the constructor body, so they
     * exist before any event can arrive. The two sets share no operation, so a row goes to orders
     * or fills but never both.
     */
    private Set<LoggedOperation> ordersOperations = EnumSet.of(LoggedOperation.MARKET_TAKE, LoggedOperation.MARKET_HIT, 
    	LoggedOperation.LIMIT_BID, LoggedOperation.LIMIT_OFFER, LoggedOperation.MARKET_TO_LIMIT_TAKE, LoggedOperation.MARKET_TO_LIMIT_HIT,
    	LoggedOperation.STOP_TAKE, LoggedOperation.STOP_HIT, LoggedOperation.STOP_LIMIT_BID, LoggedOperation.STOP_LIMIT_OFFER, 
    	LoggedOperation.STOP_LIMIT_MERVAL_BID, LoggedOperation.STOP_LIMIT_MERVAL_OFFER);
   
    private Set<LoggedOperation> fillsOperations = EnumSet.of(LoggedOperation.BLOCK_TRADE, LoggedOperation.BUY, LoggedOperation.SELL);
    
    /**
     * Any mode other than ORDERS or FILLS, including ALL and null, counts every operation as a
     * member. For example, BUY is in FILLS but not in ORDERS.
     */
    public boolean isInMode(LoggedOperation operation, Mode mode) {
    	boolean ret = false;
    	if (mode == Mode.ORDERS) 
    	{
	    	ret = ordersOperations.contains(operation);
	    }
	    else
    	if (mode == Mode.FILLS) 
    	{
	    	ret = fillsOperations.contains(operation);
	    }
	    else
	    {
	    	ret = true;
	    }
    	
    	return ret;
    }
    
    private void addRecordToList(List<List<LogCellElement>> logRecords, List<LogCellElement> data) {
    	
        // The list grows by one and then shrinks by one once it passes the cap. With 120 rows, the
        // 121st add makes 121 rows, and remove(0) drops the oldest, leaving 120. A list that
        // starts within the cap never exceeds it.
        logRecords.add(data);

        int idx = logRecords.size();

        if (idx > MAX_LOG_RECORDS)
        {
	        // Drop the oldest record
        	logRecords.remove(0);
        }       
    }

    private void addLogRecord(List<LogCellElement> data)
    {
    	// Every row goes into the all list. It also goes into the orders or fills list when its
    	// operation belongs to that set.
    	int operationCol = LogRecordProp.OPERATION_TYPE.ordinal();
    	LoggedOperation operation = (LoggedOperation) data.get(operationCol).getValue();
    	
    	if (isInMode(operation, Mode.ORDERS)) 
    	{
    		addRecordToList(orderslogRecords, data);
    	}
    	if (isInMode(operation, Mode.FILLS)) 
    	{
    		addRecordToList(fillslogRecords, data);
    	}
    	addRecordToList(alllogRecords, data);
    }

    /**
     * Get the log records filtered
     *
     * @return the filtered log records
     */
    public List<List<LogCellElement>> getFilteredLogRecordsFor(Mode type)
    {
    	// Returns the model's own lists, not copies, so callers see later additions and clears.
    	if (type == Mode.ALL) 
    	{
    		return alllogRecords;
    	}
    	else
    	if (type == Mode.ORDERS)
    	{
    		return orderslogRecords;
    	}
    	else
    	if (type == Mode.FILLS) 
    	{
    		return fillslogRecords;
    	}
    	// Reached only for a null type; callers get a fresh, unshared empty list.
    	return new ArrayList<List<LogCellElement>>();
    }

    /**
     * Get all the log records from the Model
     *
     * @return the log records
     */
    public List<List<LogCellElement>> getLogRecords()
    {
        return getFilteredLogRecordsFor(Mode.ALL);
    }

    /**
     * Clean the model of any previous data
     */
    public void cleanLogRecords()
    {
    	// Clears the lists in place, so any list already handed out by getFilteredLogRecordsFor is
    	// emptied too.
    	orderslogRecords.clear();
    	fillslogRecords.clear();
    	alllogRecords.clear();
    }

    public void clearInitialData()
    {
        this.cleanLogRecords();
    }

    private void subscribeLogEvents()
    {
        try
        {
            InternalEventService.getInstance().subscribe(LogRecordEvent.class, this);
        } catch (InvalidEventTypeException e)
        {
            log.error(e, e);
        }

    }

    /**
     * Remove all declared subscriptions related with log records
     */
    public void unsubscribeLogEvents()
    {
        try
        {
            InternalEventService.getInstance().unsubscribe(LogRecordEvent.class, this);
        } catch (InvalidEventTypeException e)
        {
            log.error(e, e);
        }
    }

    private void subscribeManagersEvents()
    {
        try
        {
            intEvtService.subscribe(ServiceReadyEvent.class, this);
            intEvtService.subscribe(ServiceNotReadyEvent.class, this);

            EventService.getInstance();
        } catch (InvalidEventTypeException e)
        {
            log.error(e, e);
        }
    }

    public void inform(GenericEvent ge)
    {
        // Events with no registered handler are ignored.
        if (handlersManager.hasHandlerFor(ge))
        {
            handlersManager.updateEvent(ge);
        }
    }

    public void initHandlers()
    {
        // Having a handler for ServiceReadyEvent is taken as the sign that all three handlers are
        // registered, so calling this again does not register them twice.
        if (!handlersManager.hasHandlerFor(ServiceReadyEvent.class))
        {
            // Both service handlers receive the same list object that getViews returns, and watch
            // the LogManager service.
            servAvailHndlr = new MultiViewServiceAvailableHandler(getViews(), LogManager.class);
            servUnavailHndlr = new MultiViewServiceUnavailableHandler(getViews(), LogManager.class);
            logRecordHandler = new LogRecordHandler(this);

            handlersManager.addHandlerFor(servAvailHndlr, ServiceReadyEvent.class);
            handlersManager.addHandlerFor(servUnavailHndlr, ServiceNotReadyEvent.class);
            handlersManager.addHandlerFor(logRecordHandler, LogRecordEvent.class);
        }
    }

    public void clearHandlers()
    {
        handlersManager.removeThisHandler(servAvailHndlr);
        handlersManager.removeThisHandler(servUnavailHndlr);
        handlersManager.removeThisHandler(logRecordHandler);
    }

    public boolean hasDependingServicesActives()
    {
        // Reports whether the LogManager service is ready, as tracked by the ServiceManager
        // singleton.
        return ServiceManager.getInstance().isReady(LogManager.class);
    }

}
