/*
 * Handles each log record event: the raw record is wrapped in a LogRecordColorWrapper, the wrapper
 * goes to the presenter registered for the record's class if there is one, and the same wrapper is
 * then passed to LogsModel.update, which stores it and refreshes the views. LogsModel creates one
 * handler and registers it only for LogRecordEvent. The presenter table is filled once in the
 * constructor and only read after that, so each record class keeps one shared presenter instance
 * for the handler's whole life.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.log.model;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.LogRecordEvent;
import com.norvidor.client.gui.services.log.color.LogRecordColorWrapper;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.AllocationLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.BidAcceptedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.BlockTradeLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.HitAcceptedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.LogRecordPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.OfferAcceptedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.OrderFilledLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.OrderOutLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.OrderOutUnconfirmedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.OrderRejectedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.OrderSuspendedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.QuoteAcceptExpiredLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.QuoteRequestAckedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.QuoteRequestExpiredLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.QuoteRequestRejectedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.QuoteResultActionedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.QuoteResultAddedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.QuotedTradeLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.TakeAcceptedLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.TradeCancelCancelledLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.TradeCancelRequestToConfirmLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.TradeCancelToConfirmLogPresenter;
import com.norvidor.client.gui.ui.mainview.workspace.views.log.view.presenter.TradeCancelledLogPresenter;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.AllocationLogRecord;
import com.norvidor.client.services.log.records.BidAcceptedLogRecord;
import com.norvidor.client.services.log.records.BlockTradeLogRecord;
import com.norvidor.client.services.log.records.HitAcceptedLogRecord;
import com.norvidor.client.services.log.records.OfferAcceptedLogRecord;
import com.norvidor.client.services.log.records.OrderFilledLogRecord;
import com.norvidor.client.services.log.records.OrderMassCancelRejectedLogRecord;
import com.norvidor.client.services.log.records.OrderOutLogRecord;
import com.norvidor.client.services.log.records.OrderOutUnconfirmedLogRecord;
import com.norvidor.client.services.log.records.OrderRejectedLogRecord;
import com.norvidor.client.services.log.records.OrderSuspendedLogRecord;
import com.norvidor.client.services.log.records.TakeAcceptedLogRecord;
import com.norvidor.client.services.log.records.TradeCancelCancelledLogRecord;
import com.norvidor.client.services.log.records.TradeCancelRequestToConfirmLogRecord;
import com.norvidor.client.services.log.records.TradeCancelToConfirmLogRecord;
import com.norvidor.client.services.log.records.TradeCancelledLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteAcceptExpiredLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteRequestAckedLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteRequestExpiredLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteRequestRejectedLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteResultActionedLogRecord;
import com.norvidor.client.services.log.records.rfq.QuoteResultAddedLogRecord;
import com.norvidor.client.services.log.records.rfq.QuotedTradeLogRecord;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * This class is in charge of generating a wrapper for the current log record 
 * and then to inform the {@link com.norvidor.client.gui.ui.mainview.workspace.
 * views.log.model.LogsModel LogsModel} that a new log record has come.
 *
 *
 */
public class LogRecordHandler extends GenericEventHandler {
	
	private static final Log log = LogFactory.getLog(LogRecordHandler.class);
	
    /**
     * The model that receives every wrapper, whether or not a presenter matched it.
     */
    private final LogsModel logsModel;   
    /**
     * Looked up by the record's exact runtime class, because Class keys compare by identity. A
     * subclass of a registered record type finds no presenter and reaches the model without
     * presentation.
     */
    private final Map<Class< ? extends AbstractLogRecord>, LogRecordPresenter> presenters = new HashMap<Class<? extends AbstractLogRecord>, LogRecordPresenter>();

    public LogRecordHandler(LogsModel logsModel)
    {
        this.logsModel = logsModel;
        // Called here so the presenter table is complete before the handler is registered and can
        // receive events.
        init();
    }
    
    /**
     * Holds 23 entries. Two record classes share a presenter type, and each entry has its own
     * presenter instance.
     */
    private void init() {
    	presenters.put(HitAcceptedLogRecord.class, new HitAcceptedLogPresenter());
    	presenters.put(TakeAcceptedLogRecord.class, new TakeAcceptedLogPresenter());
    	presenters.put(BidAcceptedLogRecord.class, new BidAcceptedLogPresenter());
    	presenters.put(OfferAcceptedLogRecord.class, new OfferAcceptedLogPresenter());
    	presenters.put(OrderRejectedLogRecord.class, new OrderRejectedLogPresenter());
    	presenters.put(OrderFilledLogRecord.class, new OrderFilledLogPresenter());
    	presenters.put(OrderOutLogRecord.class, new OrderOutLogPresenter());
    	// Mass-cancel rejections are presented by the same presenter type as order-out records.
    	presenters.put(OrderMassCancelRejectedLogRecord.class, new OrderOutLogPresenter());
    	presenters.put(OrderOutUnconfirmedLogRecord.class, new OrderOutUnconfirmedLogPresenter());
    	presenters.put(OrderSuspendedLogRecord.class, new OrderSuspendedLogPresenter());    	
    	presenters.put(AllocationLogRecord.class, new AllocationLogPresenter());
    	presenters.put(BlockTradeLogRecord.class, new BlockTradeLogPresenter());
    	presenters.put(TradeCancelledLogRecord.class, new TradeCancelledLogPresenter());
    	presenters.put(TradeCancelCancelledLogRecord.class, new TradeCancelCancelledLogPresenter());
    	presenters.put(TradeCancelRequestToConfirmLogRecord.class, new TradeCancelRequestToConfirmLogPresenter());
    	presenters.put(TradeCancelToConfirmLogRecord.class, new TradeCancelToConfirmLogPresenter());
    	
    	// Quote and request-for-quote records, from the rfq records package.
    	presenters.put(QuoteAcceptExpiredLogRecord.class, new QuoteAcceptExpiredLogPresenter());
    	presenters.put(QuotedTradeLogRecord.class, new QuotedTradeLogPresenter());
    	presenters.put(QuoteRequestAckedLogRecord.class, new QuoteRequestAckedLogPresenter());
    	presenters.put(QuoteRequestExpiredLogRecord.class, new QuoteRequestExpiredLogPresenter());
    	presenters.put(QuoteRequestRejectedLogRecord.class, new QuoteRequestRejectedLogPresenter());
    	presenters.put(QuoteResultActionedLogRecord.class, new QuoteResultActionedLogPresenter());
    	presenters.put(QuoteResultAddedLogRecord.class, new QuoteResultAddedLogPresenter());
    	
    }

    /**
     * This method process the event when it is triggered, in this case 
     * the event raised whenever a new Log Record have been received.
     *
     * @param ev {@link com.norvidor.client.events.GenericEvent GenericEvent}
     * @throws Exception If it is not able to inform the event properly.
     */
    public void processEvent(GenericEvent ev) throws Exception
    {

        // This cast throws ClassCastException for any other event type. It holds because
        // LogsModel.initHandlers registers this handler for LogRecordEvent only.
        LogRecordEvent logRecordEvent = (LogRecordEvent) ev;

        // The guard means the message string is built only when debug logging is on.
        if (log.isDebugEnabled()) {
        	log.debug("wrapping the raw log record : " + logRecordEvent.getRecord().getClass().getSimpleName());
        }

        LogRecordColorWrapper wrapper;
        // A new wrapper is made for every event, so no colour or presentation state carries over
        // from one record to the next.
        wrapper = new LogRecordColorWrapper(logRecordEvent.getRecord());
        
        // The key is the runtime class of the wrapper's value. For example, an
        // OrderMassCancelRejectedLogRecord finds the OrderOutLogPresenter entry.
        LogRecordPresenter presenter = presenters.get(wrapper.value().getClass());
        // A record type with no entry skips presentation but is still stored and shown.
        if (presenter != null) {
        	presenter.present(wrapper);
        }
       
        // Runs after presentation, so the model builds its table cells from the wrapper in its
        // presented state. Any exception thrown here or by the presenter propagates out of
        // processEvent.
        logsModel.update(wrapper);
   
    }
}
