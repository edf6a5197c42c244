/*
 * Routes incoming FIX messages to client events. enqueueIncoming chooses one of three
 * ProcessingQueues by the message's Java class and urgency, and each queue is built with this
 * object as its MessageProcessor. processMessage reads the MsgType header, finds the handler
 * registered for it in messageTypes, turns the message into GenericEvents and publishes them
 * through EventService. getGenericEvents does the same conversion without publishing. start and
 * stop register the queues with QueueMonitor and start or stop them; the handler map is filled
 * once in the constructor and only read afterwards.
 */
package com.norvidor.client.communications.fix.translators;

import com.norvidor.client.arch.eventing.EventHandler;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.ServiceSync;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.AccountsResponseHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.AllocationInstructionAckHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.BusinessMessageRejectHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.CancelRejectHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.ChangePasswordResponse5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.ConfirmationAckHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.ConfirmationHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.ExecutionReportHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.FixTranslatorHandler;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.IncrementalAccountsResponseHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.LogonResponseHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.MarketDataRequestRejectHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.NewsHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.OrderMassCancelReportHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.PositionReportHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteReceivedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteRequestReceivedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.QuoteStatusReportHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.RejectMessageHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.SecurityListHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.SecurityStatusHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.SnapshotHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.TradeCaptureReportAckHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.TradeCaptureReportHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.fix_client.TradingSessionStatusHandler5_0;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.fixmq.MessageLatch;
import com.norvidor.client.util.fixmq.MessageProcessor;
import com.norvidor.client.util.fixmq.ProcessingQueue;
import com.norvidor.client.util.fixmq.QueueMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgType;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.SecurityStatus;

public class FixToClient_EventTranslator implements FixToClientInterface, MessageProcessor
{

    private static final Log log = LogFactory.getLog(FixToClient_EventTranslator.class);

    public static final String PARK_URGENT_NAME = "PARK-URGENT";
    public static final String PARK_NORMAL_NAME = "PARK-NORMAL";
    public static final String DIRECT_QUEUE_NAME = "DIRECT";

    /**
     * Maps a FIX MsgType header value to the handler that converts that message type; it is
     * written only by loadMessageTypes during construction, and each entry is cast to
     * FixTranslatorHandler when it is looked up.
     */
    private final ConcurrentHashMap<String, EventHandler> messageTypes = new ConcurrentHashMap<String, EventHandler>();

    /**
     * Receives every message that parkable rejects; it is built with no latch, unlike the two park
     * queues.
     */
    private final ProcessingQueue directQueue;
    private final ProcessingQueue park1;

    /**
     * Receives parkable messages that are not urgent.
     */
    private final ProcessingQueue park2;

    public FixToClient_EventTranslator()
    {
        // The handler map is filled before the queues are built, so it is complete by the time
        // this object is handed to them as their processor.
        loadMessageTypes();

        directQueue = newDirectQueue();
        park1 = newParkQueue( PARK_URGENT_NAME );
        park2 = newParkQueue( PARK_NORMAL_NAME );

    }

    /**
     * Used to trigger elevated logging that traces the messages flowing through the queues.
     * 
     * @param value TRUE to enable the queues' elevated logging
     */
    @Override
    public void setQueueTracingEnabled( boolean value )
    {
        // The same flag is applied to all three queues, so tracing is always on or off for all of
        // them together.
        directQueue.setTracing( value );
        park1.setTracing( value );
        park2.setTracing( value );

        // announce the changes in tracing.
        log.warn("Queue Tracing now "+( (value) ? "ENABLED" : "DISABLED" ));
    }

    /**
     * Registers 24 handlers, one per MsgType key, including the four-letter keys "UALT" and
     * "UALI"; a repeated key would replace the earlier handler.
     */
    private void loadMessageTypes()
    {

        messageTypes.put( "A", new LogonResponseHandler5_0() );
        messageTypes.put( "h", new TradingSessionStatusHandler5_0() );
        messageTypes.put( "UALT", new AccountsResponseHandler5_0() );
        messageTypes.put( "UALI", new IncrementalAccountsResponseHandler5_0() );
        messageTypes.put( "BF", new ChangePasswordResponse5_0() );
        messageTypes.put( "y", new SecurityListHandler5_0() );
        messageTypes.put( "W", new SnapshotHandler5_0() );
        messageTypes.put( "3", new RejectMessageHandler5_0() );
        messageTypes.put( "Y", new MarketDataRequestRejectHandler5_0() );
        messageTypes.put( "j", new BusinessMessageRejectHandler5_0() );
        messageTypes.put( "8", new ExecutionReportHandler5_0() );
        messageTypes.put( "9", new CancelRejectHandler5_0() );
        messageTypes.put( "AP", new PositionReportHandler5_0() );
        messageTypes.put( "AR", new TradeCaptureReportAckHandler5_0() );
        messageTypes.put( "AE", new TradeCaptureReportHandler5_0() );
        messageTypes.put( "B", new NewsHandler5_0() );
        messageTypes.put( "P", new AllocationInstructionAckHandler5_0() );
        messageTypes.put( "r", new OrderMassCancelReportHandler5_0() );
        messageTypes.put( "AK", new ConfirmationHandler5_0() );
        messageTypes.put( "AU", new ConfirmationAckHandler5_0() );
        messageTypes.put( "f", new SecurityStatusHandler5_0() );
        messageTypes.put( "R", new QuoteRequestReceivedHandler5_0() );
        messageTypes.put( "S", new QuoteReceivedHandler5_0() );
        messageTypes.put( "AI", new QuoteStatusReportHandler5_0() );
    }

    /**
     * Converts without publishing and never returns null. If the header has no MsgType, or no
     * handler is registered, it logs the error and returns the empty list created below. For
     * example, a message with type "Z" logs "There is no translator for FIX message type: Z" and
     * yields an empty list.
     */
    public List<GenericEvent> getGenericEvents( Message message )
    {

        List<GenericEvent> result = new ArrayList<GenericEvent>();
        // Declared outside the try block so the handler-missing catch can include the type in its
        // log line.
        String msgType = null;
        
        try
        {
            msgType = message.getHeader().getField( new MsgType() ).getValue();
            result = getHandlerForMsg(msgType).getClientEvents( message );
        }
        catch (NoSuchFixTranslatorHandlerException e)
        {
            log.error("There is no translator for FIX message type: "+msgType);
        }
        catch (FieldNotFound e) 
        {
            log.error(e,e);
        }
        
        return result;
    }

    /**
     * Throws instead of returning null, so every caller has to handle an unregistered type
     * explicitly.
     */
    private FixTranslatorHandler getHandlerForMsg( String msgType ) throws NoSuchFixTranslatorHandlerException
    {

        FixTranslatorHandler handler = (FixTranslatorHandler) messageTypes.get( msgType );

        if ( handler != null )
            return handler;

        throw new NoSuchFixTranslatorHandlerException( msgType );
    }

    /**
     * Called with each message taken from a queue. When no handler matches, the error is logged
     * and nothing is published. A missing MsgType header is handled inside getType, not here.
     */
    @Override
    public void processMessage( final Message message )
    {
        final String messageType = getType(message);

        // notify the event processor of the external event(s) of the incoming message.
        try
        {
            FixTranslatorHandler handler = getHandlerForMsg(messageType);
            List<GenericEvent> events = handler.getClientEvents( message );
            publishEvents(messageType,events);
            
        }
        catch (NoSuchFixTranslatorHandlerException e)
        {
            log.error("",e);
        }
    }

    /**
     * The choice depends only on the MsgType string: "8" goes through publishEventsSync, and every
     * other registered type goes through publishEvents.
     */
    private void publishEvents( String messageType, List<GenericEvent> events )
    {
        // execution reports are published synchronously, everything else asynchronously
        if ( messageType.equals("8") )
        {
            EventService.getInstance().publishEventsSync(events);
        }
        else
        {
            EventService.getInstance().publishEvents(events);
        }
        
    }

    /**
     * Routing is decided by Java class, not by the header. For example, an urgent ExecutionReport
     * goes to park1, a non-urgent SecurityStatus to park2, and any other message to directQueue,
     * even a plain Message whose MsgType is "8". The return value is the depth the chosen queue
     * reports after the put.
     */
    @Override
    public int enqueueIncoming( Message message )
    {
        ProcessingQueue queue = park2;

        /*
         * if the message is one of the composition we allow to be parked then place it in
         * the appropriate queue.
         */
        if ( parkable( message ) )
        {
            // urgent messages go to the first park, the rest to the second one
            queue = (FixMessageUtils.isUrgent( message )) ? park1 : park2;
        }
        else
        {
            // all non-parkable messages go to the direct queue
            queue = directQueue;
        }

        // The guard skips building the string and reading the sequence number when debug logging
        // is off.
        if ( log.isDebugEnabled() )
            log.debug( queue.getName() + " gets message " + FixMessageUtils.getSeqNum( message ) );

        if ( queue==park1 )
            ;
        
        // add the incoming message to the chosen queue
        queue.put( message );

        return queue.getDepth();
    }

    /**
     * This method specifies which messages are to be parked or not.
     * 
     * @param message
     * @return TRUE if the message may be parked
     */
    private boolean parkable( Message message )
    {
        // The test is instanceof against the quickfix.fix50 classes, so only messages already
        // parsed into those types are parkable.
        return (message instanceof ExecutionReport || message instanceof SecurityStatus );
    }

    /**
     * Returns null after logging when the header has no MsgType field.
     */
    private String getType( Message message )
    {
        try
        {
            return message.getHeader().getField( new MsgType() ).getValue();
        }
        catch (FieldNotFound e)
        {
            log.error("", e);
            return null;
        }
    }

    /**
     * Creates a new ProcessingQueue whose latch waits until the ProductManager service is available.
     * 
     * @param name - name to assign to the new processing queue.
     * @return the initialized queue
     */
    private ProcessingQueue newParkQueue( String name )
    {
        // Each park queue gets its own latch object, but both latches wait on the same condition.
        MessageLatch parkLatch = new MessageLatch()
        {

            @Override
            public void waitForCondition()
            {

                // Blocks the calling thread inside ServiceSync until the ProductManager service is
                // reported available.
                ServiceSync.awaitService( ProductManager.class );
            }
        };

        return ProcessingQueue.newInstance( this, parkLatch, name );
    }

    /**
     * Creates a queue without a latch, used for the messages that are not parked.
     * 
     * @return the instance of a queue that can be used to process non-parkable messages.
     */
    private ProcessingQueue newDirectQueue()
    {
        return ProcessingQueue.newInstance( this, null, DIRECT_QUEUE_NAME );
    }

    /**
     * Synchronized with stop so the two cannot interleave. Queues are added to QueueMonitor before
     * any of them is started, in the order park1, park2, direct.
     */
    @Override
    public synchronized void start()
    {
        setupMonitoring();

        this.park1.start();
        this.park2.start();
        this.directQueue.start();
    }

    @Override
    public synchronized void stop()
    {
        this.park1.stop();
        this.park2.stop();
        this.directQueue.stop();

        shutdownMonitoring();
    }

    /**
     * Public and also called by start, which adds the same three queues each time it runs.
     */
    public void setupMonitoring()
    {

        QueueMonitor.instance().add( park1 );
        QueueMonitor.instance().add( park2 );
        QueueMonitor.instance().add( directQueue );
    }

    public void shutdownMonitoring()
    {
        QueueMonitor.instance().remove( park1 );
        QueueMonitor.instance().remove( park2 );
        QueueMonitor.instance().remove( directQueue );
    }

}
