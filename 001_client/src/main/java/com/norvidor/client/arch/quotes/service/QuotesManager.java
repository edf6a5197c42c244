/*
 * Tracks this client's request-for-quote lifecycle: requests it sends, quotes it sends in answer
 * to others' requests, accepts and declines of received quotes, and the server replies that move
 * each request through its statuses. Outgoing actions build a domain object, store it in the
 * QuotesRepo, push it through sendOutEvent, and may also announce an internal event. Incoming
 * replies are applied by the apply methods, which find the stored QuoteRequest by client id,
 * server id, quote id or order id, change its status and publish an internal event for listeners.
 * The send and apply methods are synchronized on this instance. start must run first: it builds
 * and registers the handlers, subscribes to the event types and marks the service ready, and stop
 * undoes those steps.
 */
package com.norvidor.client.arch.quotes.service;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.helpers.SecureIDGenerator;
import com.norvidor.client.arch.common.order.Fill;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.EntryStatus;
import com.norvidor.client.arch.quotes.PriceType;
import com.norvidor.client.arch.quotes.QuoteAccept;
import com.norvidor.client.arch.quotes.QuoteContribType;
import com.norvidor.client.arch.quotes.QuoteContribution;
import com.norvidor.client.arch.quotes.QuoteEntry;
import com.norvidor.client.arch.quotes.QuoteRequest;
import com.norvidor.client.arch.quotes.QuoteResult;
import com.norvidor.client.arch.quotes.QuotedOrderStatus;
import com.norvidor.client.arch.quotes.RFQException;
import com.norvidor.client.arch.quotes.RequestAction;
import com.norvidor.client.arch.quotes.RequestStatus;
import com.norvidor.client.arch.quotes.ResultStatus;
import com.norvidor.client.arch.quotes.events.external.QuoteAcceptExpireReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteAcceptGeneratedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteActionedReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteContributionReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteDeclineGeneratedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteEntryAcceptReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteEntryRejectReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteGeneratedEvent;
import com.norvidor.client.arch.quotes.events.external.QuotePassReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestAckReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestExpireReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestGeneratedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestRejectedReceivedEvent;
import com.norvidor.client.arch.quotes.events.external.QuotedOrderRejectReceivedEvent;
import com.norvidor.client.arch.quotes.events.internal.QuoteEntryAccepted;
import com.norvidor.client.arch.quotes.events.internal.QuoteEntryOperated;
import com.norvidor.client.arch.quotes.events.internal.QuoteEntryRejected;
import com.norvidor.client.arch.quotes.events.internal.QuoteEntrySent;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestAcked;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestExpired;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestReceived;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestRejected;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestResponded;
import com.norvidor.client.arch.quotes.events.internal.QuoteRequestSent;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultActioned;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultAdded;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultExpired;
import com.norvidor.client.arch.quotes.events.internal.QuoteResultPassed;
import com.norvidor.client.arch.quotes.events.internal.QuotedOrderRejected;
import com.norvidor.client.arch.quotes.service.handlers.OrderFilledHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteAcceptExpireReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteActionedReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteContributionReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteEntryAcceptReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteEntryRejectReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuotePassReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteRequestAckReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteRequestExpireReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteRequestReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuoteRequestRejectedReceivedHandler;
import com.norvidor.client.arch.quotes.service.handlers.QuotedOrderRejectReceivedHandler;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.FillEvent;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.quotes.interfaces.RFQService;
import com.norvidor.client.util.ServerClock;
import com.norvidor.client.util.UserAvailableFunctions;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages RFQ, quotes and quoted orders.
 */
public class QuotesManager extends DefaultServiceImpl implements
        RFQService, Observer {
    /**
     * System property keys for the four feature flags; the getters below read them with
     * Boolean.getBoolean, which yields true only when the property's value is "true", ignoring
     * case.
     */
    public static final String RFQ_TOGGLE = "oasis.rfq.toggle";
    public static final String PREVALIDATION_TOGGLE = "oasis.rfq.prevalidation";
    public static final String TIMER_DISABLES_DIALOG = "oasis.rfq.timerDisablesDialog";
    public static final String DISPLAY_TIMER_INFO = "oasis.rfq.displayTimerInfo";

    /**
     * The property is read again on every call, so a System.setProperty made at runtime takes
     * effect at once; a value such as "yes" or "1" reads as false.
     */
    public static boolean getRfqToggle(){
        return Boolean.getBoolean(RFQ_TOGGLE);
    }

    public static boolean getPrevalidationToggle(){
        return Boolean.getBoolean(PREVALIDATION_TOGGLE);
    }

    public static boolean getTimerDisablesDialog(){
        return Boolean.getBoolean(TIMER_DISABLES_DIALOG);
    }

    public static boolean getDisplayTimerInfo(){
        return Boolean.getBoolean(DISPLAY_TIMER_INFO);
    }

    /**
     * Writes the default only when the property is absent, so a value given on the command line
     * with -D is never overwritten.
     */
    private static void setDefaultProperty(String propertyName, String defaultVal) {
        String propertyVal = System.getProperty(propertyName);
        if (propertyVal == null){
            System.setProperty(propertyName, defaultVal);
        }
    }
    static {
        // Runs once at class load, before any getter can be reached, so RFQ and prevalidation
        // start enabled and both timer flags start disabled unless set beforehand.
        setDefaultProperty(RFQ_TOGGLE, "true");
        setDefaultProperty(PREVALIDATION_TOGGLE, "true");
        setDefaultProperty(TIMER_DISABLES_DIALOG, "false");
        setDefaultProperty(DISPLAY_TIMER_INFO, "false");
    }

    private static final Log log = LogFactory.getLog(QuotesManager.class);

    /**
     * Looks up the registered service; a ServiceException is logged and turned into null, so
     * callers must check for null.
     */
    public static QuotesManager instance(){
      try{
        return ServiceManager.getInstance().getService(QuotesManager.class);
      }catch(ServiceException e){
        log.error("", e);
        return null;
      }
    }

    /**
     * Any ServiceException is taken to mean the service is not running and answers false;
     * otherwise the answer comes from isQuoted, which checks the order-to-request mapping that
     * sendAcceptQuote records with addOrder.
     */
    public static boolean isQuotedOrder(String clOrdID){
        try{
            QuotesManager quotesManager = ServiceManager.getInstance().getService(QuotesManager.class);
            return quotesManager.isQuoted(clOrdID);
        }catch (ServiceException e) {
            if(log.isDebugEnabled()) log.debug("QuotesManager not started, will not consider "+clOrdID+" as a quoted order");
            return false;
        }
    }

    public static void reset(){
    }
    /**
     * Synchronized on this instance, so event delivery through the superclass is serialized with
     * the synchronized send and apply methods.
     */
    @Override
    public synchronized void inform( GenericEvent event )
    {
        super.inform( event );
    }

    public Collection<QuoteResult> getAvailableQuoteResults() {
        if (canReceiveQuotes() && quotesEnabled()) {
        }
        return Collections.emptyList();
    }

	/**
	 * Source of the client-side ids for requests, quote entries, accept orders and decline
	 * responses.
	 */
	private final SecureIDGenerator idGenerator = new SecureIDGenerator();
    /**
     * In-memory store of requests, quote entries, contributions and order mappings; every lookup
     * in the apply methods goes through it.
     */
    private final QuotesRepo quotesRepo = new QuotesRepo();
    
    /**
     * Resolves a server request id to the contribution type of whichever accept the request holds;
     * returns null when the id is unknown or no accept exists yet.
     */
    public String getAcceptedQuoteTypeForQuoteReqServerID( String quoteReqServerID ){
        String result = null;
        QuoteRequest request = quotesRepo.getRequestByServerID(quoteReqServerID);
        if(request!=null){
            QuoteAccept accept = getQuoteAccept(request);
            if(accept!=null) {
                result = accept.getContribType().toString();
            }
        }
        return result;
    }

    /**
     * Prefers this user's own accept and falls back to the counterparty's accept recorded by
     * applyQuoteResultActionedReceived; returns null when neither is set, and the request must not
     * be null.
     */
    public QuoteAccept getQuoteAccept(QuoteRequest request){
        QuoteAccept accept = request.getMyQuoteAccept();
        if (accept == null) {
            accept = request.getOtherQuoteAccept();
        }
        return accept;
    }
	
	/**
	 * evtDispatcher carries events out to the server, while internalEventService only notifies
	 * listeners inside the client; sendOutEvent uses both, sendInternalEvent only the second.
	 */
	private final EventDispatcher evtDispatcher = SingletonRegistry.getSingleton(EventDispatcher.class);
	private final InternalEventService internalEventService = InternalEventService.getInstance();
	
	/**
	 * Handler instances are kept in fields so clearHandlers can remove exactly the ones
	 * initHandlers registered.
	 */
	private QuoteRequestReceivedHandler quoteRequestReceivedHandler;
	private QuoteRequestAckReceivedHandler quoteRequestAckReceivedHandler;
	private QuoteRequestExpireReceivedHandler quoteRequestExpireReceivedHandler;
	private QuoteAcceptExpireReceivedHandler quoteAcceptExpireReceivedHandler;
	private QuoteActionedReceivedHandler quoteActionedReceivedHandler;
	private QuotePassReceivedHandler quotePassReceivedHandler;
	private QuoteContributionReceivedHandler quoteReceivedHandler;
    private QuoteRequestRejectedReceivedHandler quoteRequestRejectedReceivedHandler;
    private QuoteEntryRejectReceivedHandler quoteEntryRejectReceivedHandler;
    private QuoteEntryAcceptReceivedHandler quoteEntryAcceptReceivedHandler;
    private QuotedOrderRejectReceivedHandler quotedOrderRejectReceivedHandler;
    private OrderFilledHandler orderFilledHandler;
    
    /**
     * False until setQuotesEnabled is called; it gates mustShowQuoteResult.
     */
    private boolean quotesEnabled;
	    
    /**
     * The request gets a fresh client id, no server id and action SENT, stamped with the server
     * clock.
     */
    @Override
	public synchronized void sendQuoteRequest( IProduct product, Size size,
			String account ) 
		throws ApplicationException
	{
    	String quoteReqID = idGenerator.getSecureID();
    	log.info("sendQuoteRequest() :" + quoteReqID);

    	QuoteRequest quoteRequest = new QuoteRequest(quoteReqID, null, product, size,
    			account, null, RequestAction.SENT, getServerDate());
    	
    	// Stored before it is sent so applyQuoteRequestAckReceived can find it by client id; if
    	// the send throws ApplicationException, the request stays stored but QuoteRequestSent is
    	// never published.
    	quotesRepo.addRequest(quoteRequest);
    	
    	sendOutEvent(new QuoteRequestGeneratedEvent(quoteRequest));
    	
		QuoteRequestSent event = new QuoteRequestSent(quoteRequest);
		sendInternalEvent(event);
	}

    /**
     * Every timestamp in this class comes from the server clock rather than the local clock, so
     * times stay comparable with the server's own.
     */
    public static Date getServerDate() {
    	return ServerClock.getInstance().getDate();
    }

	/**
	 * Builds this user's quote for a request received from another party; the same size is passed
	 * for both size arguments of the entry.
	 */
	@Override
	public synchronized void sendQuote( QuoteRequest quoteRequest, 
			Size size, Price bidPrice, Price offerPrice,
			String account )
		throws ApplicationException
	{
		QuoteEntry quoteEntry = new QuoteEntry(getServerDate().getTime(), 
				quoteRequest.getProduct(), size, size,  
				bidPrice, offerPrice, account, quoteRequest, 
				idGenerator.getSecureID(),
                "--");
		// Linking the entry to its request before storing it lets later entry accepts and rejects
		// reach it through getMyQuoteEntry once they find the request by quote id.
		quoteRequest.setMyQuoteEntry(quoteEntry);
		
		quotesRepo.addQuoteEntry(quoteEntry);

    	sendOutEvent(new QuoteGeneratedEvent(quoteEntry));
    	
		// The internal event carries the request, not the entry, so listeners read the entry back
		// through the request.
		QuoteEntrySent event = new QuoteEntrySent(quoteRequest);
		sendInternalEvent(event);		
	}

	public boolean quotedFor(String quoteReqID)
	{
        return quotesRepo.quotedForThisRequest(quoteReqID);
	}

    public boolean isQuoted(String clOrdID)
    {
        return quotesRepo.getRequestIdFromClOrdID(clOrdID) != null;
    }

	/**
	 * The contribution's quoteReqID must name a stored request, since its account is read straight
	 * away.
	 */
	@Override
	public synchronized void sendAcceptQuote( QuoteContribution quote, PriceType side,
			Size size )
		throws ApplicationException
	{
		
		//Get account from requestID
		QuoteRequest request = quotesRepo.getRequestById(quote.getQuoteReqID());
		String account = request.getAccount(); 
		
		// Marking the contribution accepted has to come first: the outgoing event reads the stamp
		// of getMyQuoteAccept on the next line, so this call must leave an accept on the request.
		request.getQuoteResult().acceptContribution(quote, size);
		QuoteAcceptGeneratedEvent event = new QuoteAcceptGeneratedEvent(quote, side,
                size, account, idGenerator.getSecureID(), request.getMyQuoteAccept().getStamp());
		
		// Maps the new order's clOrdID to the request, which is how isQuoted and
		// applyQuotedOrderRejectReceived later find it; no internal event is published apart from
		// the one inside sendOutEvent.
		quotesRepo.addOrder(event.getClOrdID(), request.getQuoteReqID());
		
		sendOutEvent(event);
	}

	/**
	 * Declines the request's whole quote result under a fresh response id and the request's
	 * account; nothing in the repository changes.
	 */
	@Override
	public synchronized void sendDeclineQuoteResults( QuoteContribution quote, Size size )
	throws ApplicationException {
		QuoteRequest request = quotesRepo.getRequestById(quote.getQuoteReqID());
		
		String quoteRespID = idGenerator.getSecureID();
		
		Date eventDate = getServerDate();

		QuoteDeclineGeneratedEvent event = new QuoteDeclineGeneratedEvent(
				quoteRespID, request.getQuoteResult(), request.getAccount(), eventDate);

		sendOutEvent(event);
	}

	/**
	 * Publishes locally first and then sends to the server, so local listeners see the event even
	 * when the send then fails.
	 */
	private void sendOutEvent( GenericEvent event )
			throws ApplicationException {
		try{
			if(log.isDebugEnabled()){log.debug("sendEvent("+event+")");}
			internalEventService.publish(event);
            evtDispatcher.sendEvent(event);
		}catch( ConnectionException e ){
			log.error("",e);
			throw new ApplicationException("Error al intentar enviar la orden");
		}
        catch( NullPointerException e ){
            log.error(e,e);
        }
	}
	
	/**
	 * Every exception is logged and never propagates, so an apply method keeps the status changes
	 * it already made even if publishing throws.
	 */
	private void sendInternalEvent( GenericEvent event )
	{
		try{
			if(log.isDebugEnabled()){log.debug("sendInternalEvent("+event+")");}
			internalEventService.publish(event);
		}catch( Exception e ){
			log.error(e,e);
		}
	}
	
	/**
	 * Handles a request from another party: without the canSendQuotes permission the request is
	 * dropped, with only a warning.
	 */
	public synchronized void applyQuoteRequestReceived(QuoteRequest request){
		if(log.isDebugEnabled()){log.debug("applyQuoteRequestReceived() : " + request.getQuoteReqID());}

        if(!canSendQuotes()){
            log.warn("Ignoring quote request, as user does not have RFQ_SUBMIT permission.");
            return;
        }

		
		QuoteRequest existingRequest = quotesRepo.getRequestById(request.getQuoteReqID());
		
		// Three cases: an unknown id is stored and announced; a known id whose action is not
		// RECEIVED, such as a request this client sent, is switched to RECEIVED with the new
		// expiry; a repeat of an already RECEIVED request is ignored and publishes nothing.
		if(existingRequest == null){
			quotesRepo.addRequest(request);
			log.info("dispatching QuoteRequestReceived for " + request.getQuoteReqID());
			sendInternalEvent(new QuoteRequestReceived(request));
			
		} else if(existingRequest.getAction() != RequestAction.RECEIVED){
			log.info("Changing request status to RECEIVED for " + request.getQuoteReqID());
			existingRequest.setAction(RequestAction.RECEIVED);
			existingRequest.setExpireTime(request.getExpireTime());
			sendInternalEvent(new QuoteRequestReceived(existingRequest));
		}
	}
	
	/**
	 * Matches the ack by client id and applies it only if the stored request was sent; a known
	 * request that was not sent is left untouched and no event is published.
	 */
	public synchronized void applyQuoteRequestAckReceived( QuoteRequest quoteRequest )
	{
		log.info("applyQuoteRequestAckReceived() : " + quoteRequest.getQuoteReqID());
		QuoteRequest request = quotesRepo.getRequestById(quoteRequest.getQuoteReqID());
		
		if(request != null){

            if(request.sent()){
                // The server id is set before ackRequest is called, so the repository receives the
                // request with its server id already present, and applyOrderFilledHandler looks
                // requests up by that id.
                request.setStatus( RequestStatus.ACKED );
                request.setQuoteReqServerID( quoteRequest.getQuoteReqServerID() );
                request.setExpireTime( quoteRequest.getExpireTime() );

                quotesRepo.ackRequest(request);
                sendInternalEvent( new QuoteRequestAcked( request ) );
            }
		}else{
			// An ack for an unknown id adopts the incoming object as it is, with whatever status
			// and ids it carries.
			quotesRepo.addRequest(quoteRequest);
			sendInternalEvent(new QuoteRequestAcked(quoteRequest));
		}
	}
	
	/**
	 * Unlike the other apply methods, an unknown id here is ignored silently instead of raising
	 * RFQException.
	 */
	public synchronized void applyQuoteRequestRejectedReceived( String quoteReqID, String message )
	{
		log.info("applyQuoteRequestRejectedReceived() : " + quoteReqID);
		
		QuoteRequest request = quotesRepo.getRequestById(quoteReqID); 
		
		if(request != null){
			request.setStatus(RequestStatus.REJECTED);
			request.setErrorMessage( message );
			sendInternalEvent(new QuoteRequestRejected(request));
		}
	}

    private boolean quotesEnabled() {
        return quotesEnabled;
    }

    public void setQuotesEnabled(boolean quotesEnabled) {
        this.quotesEnabled = quotesEnabled;
    }

    /**
     * An unknown id raises RFQException. On expiry the outcome depends on responses: a request
     * with no result and no active quote entry becomes EXPIRED, while one with either becomes
     * QUOTED and publishes QuoteRequestResponded instead of QuoteRequestExpired.
     */
    public synchronized void applyQuoteRequestExpireReceived( String quoteReqID, Date date )
        throws RFQException
	{
		log.info("applyQuoteRequestExpireReceived() : " + quoteReqID);
		
		QuoteRequest request = quotesRepo.getRequestById(quoteReqID);
		
		if(request == null){
			throw new RFQException("No request matching quoteReqID " + quoteReqID);
		}

        RequestStatus status = (!request.hasResult() && !request.hasActiveQuoteEntry()) ?
                RequestStatus.EXPIRED : RequestStatus.QUOTED;


		request.setStatus(status);

		GenericEvent event = (status == RequestStatus.QUOTED) 
                ? new QuoteRequestResponded(request)
                : new QuoteRequestExpired(request);

        sendInternalEvent(event);
    }
	
	/**
	 * Result status becomes EXPIRED whether or not a result object exists; the only exception is
	 * an already ACTIONED result, which is left as it is and publishes nothing.
	 */
	public synchronized void applyQuoteResultRemovedReceived( String quoteReqID, Date expireDate )
	throws RFQException
	{
		log.info("applyQuoteResultRemovedReceived() : " + quoteReqID);
		
		QuoteRequest request = quotesRepo.getRequestById(quoteReqID);
		
		if(request == null){
			throw new RFQException("No quote result for quoteReqID " + quoteReqID);
		}
		
		if(request.getQuoteResult()!=null){
			if(request.getResultStatus() == ResultStatus.ACTIONED){
				return;//si se expira, pero ya se habia accionado, no hacer nada!
			}else{
				request.setResultStatus(ResultStatus.EXPIRED);
			}
		}else{
			request.setResultStatus(ResultStatus.EXPIRED);
		}
		
		QuoteResultExpired event = new QuoteResultExpired(request);
		sendInternalEvent(event);		
	}

	/**
	 * Marks the result ACTIONED, which makes a later applyQuoteResultRemovedReceived a no-op for
	 * this request.
	 */
	public synchronized void applyQuoteResultActionedReceived( String quoteID, String quoteReqID,
			Size orderQty, QuoteContribType quoteType ) 
		throws RFQException 
	{
		log.info("applyQuoteResultActionedReceived() : quoteID=" +quoteID + ", quoteReqID=" + quoteReqID);

        QuoteRequest request = quotesRepo.getRequestById(quoteReqID);
		
		if(request == null){
			throw new RFQException("No request matching quoteReqID " + quoteReqID);
		}
		
		request.setResultStatus(ResultStatus.ACTIONED);

        // When the accept was not this user's, a counterparty accept is recorded with the server
        // time, contribution type and quantity, so getQuoteAccept and
        // getAcceptedQuoteTypeForQuoteReqServerID can report it.
        if(!request.isMyAccept()){
            QuoteAccept otherQuoteAccept = new QuoteAccept(getServerDate(), quoteType, orderQty);
            request.setOtherQuoteAccept(otherQuoteAccept);
        }

		QuoteResultActioned event = new QuoteResultActioned(request, orderQty, quoteType);
		sendInternalEvent(event);
	}
	
	/**
	 * Sets the result to PASSED and stamps the event with the server time; an unknown id raises
	 * RFQException.
	 */
	public synchronized void applyQuoteResultPassReceived( String quoteReqID )
		throws RFQException 
	{
		log.info("applyQuoteResultPassReceived() : " + quoteReqID);
		
		QuoteRequest request = quotesRepo.getRequestById(quoteReqID);
		
		if(request == null){
			throw new RFQException("No request or result matching quoteReqID " + quoteReqID);
		}
		
		request.setResultStatus(ResultStatus.PASSED);
		QuoteResultPassed event = new QuoteResultPassed(request, getServerDate());
		sendInternalEvent(event);
	}
	
	/**
	 * addContribution must return the request that owns the contribution, since its result is read
	 * at once.
	 */
	public synchronized void applyQuoteContributionReceived( QuoteContribution quote ) 
		throws RFQException 
	{
		if(log.isDebugEnabled()){log.debug("applyQuoteContributionReceived() : " + quote.getQuoteID());}
        QuoteRequest quoteRequest = quotesRepo.addContribution(quote);


		// A contribution is always stored, but the result turns ACTIVE and QuoteResultAdded is
		// published only once the result reports itself available; until then the contribution is
		// held silently.
		if(quoteRequest.getQuoteResult().isAvailable()){
			quoteRequest.setResultStatus( ResultStatus.ACTIVE );
			QuoteResultAdded event = new QuoteResultAdded(quoteRequest);
			sendInternalEvent(event);
		}
		
	}
	/**
	 * The request id is tried first and the quote id only when the request id is null; with both
	 * null, or neither matching, RFQException is raised.
	 */
	public synchronized void applyQuoteEntryRejectReceived( String quoteReqID, String quoteID, String message ) 
	throws RFQException 
	{
		log.info("applyQuoteEntryRejectReceived() quoteReqID/quoteID " + quoteReqID + "/" + quoteID);
		
		QuoteRequest request = null;
		
		if(quoteReqID!=null){
			request = quotesRepo.getRequestById(quoteReqID);
		}else if(quoteID!=null){
			request = quotesRepo.getRequestFromQuoteID(quoteID);
		}
		
		if(request == null){
			throw new RFQException("No request or result matching quoteReqID/quoteID " + quoteReqID + "/" + quoteID);
		}
		
		// The request must hold this user's quote entry; the server message is passed through Lang
		// as a key to obtain the text stored on the entry.
		request.getMyQuoteEntry().setStatus( EntryStatus.REJECTED );
		request.getMyQuoteEntry().setErrorMessage(Lang.instance().getLocalString(message));

		QuoteEntryRejected event = new QuoteEntryRejected(request);
		sendInternalEvent(event);
	}
	
	/**
	 * An accepted entry makes both the entry and the request's result ACTIVE, so the quote counts
	 * as live for later expiry handling.
	 */
	public synchronized void applyQuoteEntryAcceptReceived( String quoteID ) 
		throws RFQException 
	{
		log.info("applyQuoteEntryAcceptReceived() : " + quoteID);
		
		QuoteRequest request = quotesRepo.getRequestFromQuoteID(quoteID);
		
		if(request == null){
			throw new RFQException("No request or result matching quoteID " + quoteID);
		}

        request.getMyQuoteEntry().setStatus(EntryStatus.ACTIVE);
        request.setResultStatus( ResultStatus.ACTIVE);


		QuoteEntryAccepted event = new QuoteEntryAccepted(request);
		sendInternalEvent(event);
	}
	
	/**
	 * The clOrdID must be one recorded by sendAcceptQuote, and its request must hold this user's
	 * accept, because both are used without checks.
	 */
	public synchronized void applyQuotedOrderRejectReceived( String clOrdID, String message ) 
    {

		log.info("applyQuotedOrderRejectReceived() : " + clOrdID);

        String requestID = quotesRepo.getRequestIdFromClOrdID(clOrdID);
        QuoteRequest request = quotesRepo.getRequestById(requestID);

        request.getMyQuoteAccept().setStatus(QuotedOrderStatus.REJECTED);
        request.getMyQuoteAccept().setErrorMessage(message);

        QuotedOrderRejected event = new QuotedOrderRejected(request);
        sendInternalEvent(event);
	}
	
	public synchronized void applyOrderFilledHandler( Fill fill )
    {
		log.info("applyOrderFilledHandler() : " + fill.getTradeOrder().getActionType() + " "
				+ fill.getPrice() + " x " + fill.getSize()
				+ ", account=" + fill.getAccountId());

        // The fill's secondary order id is read as the server request id, the id set on the
        // request in applyQuoteRequestAckReceived.
        String quoteReqServerID = fill.getTradeOrder().getSecondaryOrderId();

        QuoteRequest request = quotesRepo.getRequestByServerID(quoteReqServerID);

        // Fills that match no known request are logged and dropped without an event.
        if(request == null){
            log.error("No quote request for server id : " + quoteReqServerID);
            return;
        }

        // A fill on the account of our own quote entry belongs to the quote side
        if(request.hasQuoteEntry() && request.getMyQuoteEntry().getAccount().equals(fill.getAccountId())){

            request.setQuoteFill(fill);

            if(log.isDebugEnabled()) {log.debug("This is the quote fill.");}
        } else {
            // Any fill not on the account of this user's own quote entry, including every fill
            // when the request has no entry, is recorded as the quoted-order fill.
            request.setQuotedOrderFill(fill);

            if(log.isDebugEnabled()) {log.debug("This is the quotedOrder fill.");}
        }

        // One QuoteEntryOperated event is published for either kind of fill; listeners tell them
        // apart by which fill the request now holds.
        QuoteEntryOperated event = new QuoteEntryOperated(request);
        sendInternalEvent(event);
	}

	/**
	 * All three must hold: the permission check, the result not already contributed to by this
	 * user, and quotes being enabled; for example, with quotes disabled nothing is shown.
	 */
	public boolean mustShowQuoteResult(QuoteResult quoteResult) {

		return canReceiveQuotes() && !contributedThisResult(quoteResult) && quotesEnabled();
		
	}

	private boolean contributedThisResult(QuoteResult quoteResult) {
        return quotesRepo.contributedThisResult(quoteResult);
	}
	
	/**
	 * Handlers are registered before the event subscriptions are made, and serviceReady is
	 * signalled last.
	 */
	@Override
    @SuppressWarnings("unchecked")
    public void start() throws ServiceException {
        log.info("start()");
        initHandlers();
        subscribeEvents();
        serviceReady();
    }

	/**
	 * Reverses start: subscriptions are dropped before handlers are removed, then the service is
	 * marked stopped.
	 */
	@Override
    public void stop() throws ServiceException {
        log.info("stop()");
        unsubscribeEvents();
        clearHandlers();
        serviceStopped();
    }

	/**
	 * Observer callback; it only logs the argument and changes no state.
	 */
	@Override
	public void update(Observable o, Object arg) {
		log.info("update() : " + arg);
	}
	
    /**
     * Builds twelve handlers, each given this manager, and maps each to one event type in the
     * inherited handlersManagers, including FillEvent for order fills.
     */
    @SuppressWarnings("unchecked")
    protected void initHandlers(){
    	quoteRequestReceivedHandler = new QuoteRequestReceivedHandler(this);
    	quoteReceivedHandler = new QuoteContributionReceivedHandler(this);
        quoteRequestAckReceivedHandler = new QuoteRequestAckReceivedHandler(this);
        quoteRequestExpireReceivedHandler = new QuoteRequestExpireReceivedHandler(this);
        quoteActionedReceivedHandler = new QuoteActionedReceivedHandler(this);
        quotePassReceivedHandler = new QuotePassReceivedHandler(this);
        quoteAcceptExpireReceivedHandler = new QuoteAcceptExpireReceivedHandler(this);
        quoteRequestRejectedReceivedHandler = new QuoteRequestRejectedReceivedHandler(this);
        quoteEntryRejectReceivedHandler = new QuoteEntryRejectReceivedHandler(this);
        quoteEntryAcceptReceivedHandler = new QuoteEntryAcceptReceivedHandler(this);
        quotedOrderRejectReceivedHandler = new QuotedOrderRejectReceivedHandler(this);
        orderFilledHandler = new OrderFilledHandler( this );
        

        handlersManagers.addHandlerFor(quoteRequestReceivedHandler, QuoteRequestReceivedEvent.class);
        handlersManagers.addHandlerFor(quoteRequestAckReceivedHandler, QuoteRequestAckReceivedEvent.class);
        handlersManagers.addHandlerFor(quoteRequestExpireReceivedHandler, QuoteRequestExpireReceivedEvent.class);
        handlersManagers.addHandlerFor(quoteActionedReceivedHandler, QuoteActionedReceivedEvent.class);
        handlersManagers.addHandlerFor(quotePassReceivedHandler, QuotePassReceivedEvent.class);
        handlersManagers.addHandlerFor(quoteReceivedHandler, QuoteContributionReceivedEvent.class);
        handlersManagers.addHandlerFor(quoteAcceptExpireReceivedHandler, QuoteAcceptExpireReceivedEvent.class);
        handlersManagers.addHandlerFor(quoteRequestRejectedReceivedHandler, QuoteRequestRejectedReceivedEvent.class);
        handlersManagers.addHandlerFor(quoteEntryRejectReceivedHandler, QuoteEntryRejectReceivedEvent.class);
        handlersManagers.addHandlerFor(quoteEntryAcceptReceivedHandler, QuoteEntryAcceptReceivedEvent.class);
        handlersManagers.addHandlerFor(quotedOrderRejectReceivedHandler, QuotedOrderRejectReceivedEvent.class);
        handlersManagers.addHandlerFor(orderFilledHandler, FillEvent.class );
    }
    
    /**
     * Removes the same instances initHandlers stored, so it should only run after initHandlers.
     */
    protected void clearHandlers(){
    	handlersManagers.removeThisHandler(quoteRequestReceivedHandler);
    	handlersManagers.removeThisHandler(quoteRequestAckReceivedHandler);
    	handlersManagers.removeThisHandler(quoteRequestExpireReceivedHandler);
        handlersManagers.removeThisHandler(quoteActionedReceivedHandler);
        handlersManagers.removeThisHandler(quotePassReceivedHandler);
        handlersManagers.removeThisHandler(quoteReceivedHandler);
        handlersManagers.removeThisHandler(quoteAcceptExpireReceivedHandler);
        handlersManagers.removeThisHandler(quoteRequestRejectedReceivedHandler);
        handlersManagers.removeThisHandler(quoteEntryRejectReceivedHandler);
        handlersManagers.removeThisHandler(quoteEntryAcceptReceivedHandler);
        handlersManagers.removeThisHandler(quotedOrderRejectReceivedHandler);
        handlersManagers.removeThisHandler(orderFilledHandler);
    }
    
    /**
     * Subscribes this service to the quote events and fills.
     * @throws ServiceException	If an event type is invalid.
     */
    @SuppressWarnings("unchecked")
	private void subscribeEvents() throws ServiceException
    {
        try
        {
        	EventService.getInstance().subscribe(QuoteRequestReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuoteRequestAckReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuoteRequestExpireReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuoteAcceptExpireReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuoteActionedReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuotePassReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuoteContributionReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuoteRequestRejectedReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuoteEntryRejectReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuoteEntryAcceptReceivedEvent.class, this);
        	EventService.getInstance().subscribe(QuotedOrderRejectReceivedEvent.class, this);
        	EventService.getInstance().subscribe(FillEvent.class, this);
        }
        catch( InvalidEventTypeException e )
        {
            throw new ServiceException(e);
        }
    }
    
    /**
     * Unsubscribes this service from the quote events and fills.
     * @throws ServiceException	If an event type is invalid.
     */
    private void unsubscribeEvents() throws ServiceException
    {
        try
        {
        	eventService.unsubscribe(QuoteRequestReceivedEvent.class, this);
        	eventService.unsubscribe(QuoteRequestAckReceivedEvent.class, this);
        	eventService.unsubscribe(QuoteRequestExpireReceivedEvent.class, this);
        	eventService.unsubscribe(QuoteActionedReceivedEvent.class, this);
        	eventService.unsubscribe(QuotePassReceivedEvent.class, this);
        	eventService.unsubscribe(QuoteContributionReceivedEvent.class, this);
        	eventService.unsubscribe(QuoteEntryRejectReceivedEvent.class, this);
        	eventService.unsubscribe(QuoteEntryAcceptReceivedEvent.class, this);
        	eventService.unsubscribe(QuotedOrderRejectReceivedEvent.class, this);
        	eventService.unsubscribe(FillEvent.class, this);
        }
        catch( InvalidEventTypeException e )
        {
            throw new ServiceException(e);
        }
    }

    /**
     * Fetches the UserAvailableFunctions singleton on each call, so a change of user functions
     * applies to the next check.
     */
    public boolean canReceiveQuotes() {
        UserAvailableFunctions uaf =
            SingletonRegistry.getSingleton(UserAvailableFunctions.class);
        return uaf.canSubmitRFQ();
    }
    
    /**
     * Limit on requests in progress at once, taken from the user's functions; reachedMaxRequests
     * compares against it.
     */
    private int maxConcurrentRequests() {
        UserAvailableFunctions uaf =
            SingletonRegistry.getSingleton(UserAvailableFunctions.class);
        return uaf.maxRFQConcurrentRequests();
    }

    public boolean canSendQuotes() {
        UserAvailableFunctions uaf =
            SingletonRegistry.getSingleton(UserAvailableFunctions.class);
        return uaf.canReceiveRFQ();
    }

    @Override
    public boolean requestInProgress(IProduct product) {

        return quotesRepo.requestIsInProgress(product);
    }

    /**
     * True once the in-progress count reaches the limit; with a limit of 3, three open requests
     * answer true, and a limit of 0 answers true even with none open.
     */
    @Override
    public boolean reachedMaxRequests() {

        return quotesRepo.getRequestInProgressCount() >= maxConcurrentRequests();
    }

    /**
     * The per-product limit is fixed at one: a single request in progress for the product already
     * answers true.
     */
    public boolean reachedMaxRequests(IProduct product) {

        return quotesRepo.getRequestInProgressCount(product) >= 1;
    }

    /**
     * Returns whatever collection the repository hands out.
     */
    public Collection<QuoteRequest> getQuoteRequests() {
        return quotesRepo.getQuoteRequests();
    }
}
