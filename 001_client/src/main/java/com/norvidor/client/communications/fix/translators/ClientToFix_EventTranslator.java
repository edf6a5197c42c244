/*
 * Translates outgoing client events into FIX messages by looking up a handler keyed on the event's
 * exact runtime class. The constructor fills the table once, and getTranslatedEvent hands the
 * whole conversion to the handler it finds. Supporting a new event type therefore means
 * registering its class and a handler in loadMessageTypes. Some handler classes, such as the
 * order-entry one, serve more than one event class. An event whose class has no entry becomes a
 * MessageException carrying the class name and the event's text.
 */
package com.norvidor.client.communications.fix.translators;

import com.norvidor.client.arch.eventing.EventHandler;
import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.arch.quotes.events.external.QuoteAcceptGeneratedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteDeclineGeneratedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteGeneratedEvent;
import com.norvidor.client.arch.quotes.events.external.QuoteRequestGeneratedEvent;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.AccountsRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.AddOrderHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.AllocationRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.BlockTradeConfirmationHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.BlockTradeOrderRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.CancelReplaceOrderHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.ClientTranslatorHandler;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.ConfirmationAllocationHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.MassiveOutOrderHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.OrdersByUserHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.OutOrderHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.PasswordChangeRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.PositionRequestSubscriptionHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.ProductDataRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.ProductDepthDataRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.QuoteAcceptGeneratedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.QuoteDeclineGeneratedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.QuoteGeneratedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.QuoteRequestGeneratedHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.TradeCancelConfirmationHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.TradeCancelRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.TradesByAccountRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.TradesByUserRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.TradesHistoryRequestHandler5_0;
import com.norvidor.client.communications.fix.translators.handlers.client_fix.UnsuscribeSymbolHandler5_0;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AddOrderEvent;
import com.norvidor.client.events.external.AllocationRequestEvent;
import com.norvidor.client.events.external.BlockTradeConfirmationEvent;
import com.norvidor.client.events.external.BlockTradeRqtEvent;
import com.norvidor.client.events.external.CancelReplaceOrderEvent;
import com.norvidor.client.events.external.ChangePasswordRequestEvent;
import com.norvidor.client.events.external.ConfirmationAllocationRequestEvent;
import com.norvidor.client.events.external.MassiveAddOrderEvent;
import com.norvidor.client.events.external.MassiveOutOrderEvent;
import com.norvidor.client.events.external.OrdersByUserEvent;
import com.norvidor.client.events.external.OutOrderEvent;
import com.norvidor.client.events.external.PositionRequestSubscriptionEvent;
import com.norvidor.client.events.external.ProductDataRequestEvent;
import com.norvidor.client.events.external.ProductDepthDataRequestEvent;
import com.norvidor.client.events.external.ProductRequestBySymbolEvent;
import com.norvidor.client.events.external.ProductTradeHistoryRequestEvent;
import com.norvidor.client.events.external.SecurityStatusRequestEvent;
import com.norvidor.client.events.external.TradeCancelConfirmationEvent;
import com.norvidor.client.events.external.TradeCancelRequestEvent;
import com.norvidor.client.events.external.TradesByAccountRequestEvent;
import com.norvidor.client.events.external.TradesByUserRequestEvent;
import com.norvidor.client.events.external.UnsuscribeSymbolEvent;
import com.norvidor.client.events.external.UserRequestEvent;

import java.util.Hashtable;

import quickfix.Message;

public class ClientToFix_EventTranslator implements ClientToFixInterface {

    /**
     * Keys are concrete event classes, and values are the handler instance for that class; the
     * same instance is reused for every event of that type. The table stays null until
     * loadMessageTypes runs.
     */
    private Hashtable<Class<? extends GenericEvent>, EventHandler> messageTypes = null;

    public ClientToFix_EventTranslator() {
        loadMessageTypes();
    }

    /**
     * The table is built only while the field is still null, so repeat calls keep the existing
     * table and its entries.
     */
    protected void loadMessageTypes() {
        if (messageTypes == null) {
            // Hashtable locks each get and put, and it rejects null keys and null values.
            messageTypes = new Hashtable<>();

            //LOGIN
            messageTypes.put(ChangePasswordRequestEvent.class, new PasswordChangeRequestHandler5_0());
            //ACCOUNTS
            messageTypes.put(UserRequestEvent.class, new AccountsRequestHandler5_0());
            //MARKET DATA SUBSCRIPTION
            messageTypes.put(ProductDataRequestEvent.class, new ProductDataRequestHandler5_0());

            // Security status and by-symbol requests go to the same handler class as product data
            // requests, each with its own instance, so that handler has to accept all three event
            // classes.
            messageTypes.put(SecurityStatusRequestEvent.class, new ProductDataRequestHandler5_0());

            messageTypes.put(ProductRequestBySymbolEvent.class, new ProductDataRequestHandler5_0());
            messageTypes.put(ProductDepthDataRequestEvent.class, new ProductDepthDataRequestHandler5_0());
            messageTypes.put(UnsuscribeSymbolEvent.class, new UnsuscribeSymbolHandler5_0());
            //ORDER ENTRY
            messageTypes.put(AddOrderEvent.class, new AddOrderHandler5_0());
            //msg used for massive order
            messageTypes.put(MassiveAddOrderEvent.class, new AddOrderHandler5_0());

            messageTypes.put(OrdersByUserEvent.class, new OrdersByUserHandler5_0());
            messageTypes.put(CancelReplaceOrderEvent.class, new CancelReplaceOrderHandler5_0());
            messageTypes.put(OutOrderEvent.class, new OutOrderHandler5_0());
            //msg used for massive out order
            messageTypes.put(MassiveOutOrderEvent.class, new MassiveOutOrderHandler5_0());

            messageTypes.put(PositionRequestSubscriptionEvent.class, new PositionRequestSubscriptionHandler5_0());
            //TRADING
            messageTypes.put(BlockTradeRqtEvent.class, new BlockTradeOrderRequestHandler5_0());

            //Confirmation Allocation
            messageTypes.put(BlockTradeConfirmationEvent.class, new BlockTradeConfirmationHandler5_0());
            messageTypes.put(ConfirmationAllocationRequestEvent.class, new ConfirmationAllocationHandler5_0());
            messageTypes.put(AllocationRequestEvent.class, new AllocationRequestHandler5_0());

            messageTypes.put(ProductTradeHistoryRequestEvent.class, new TradesHistoryRequestHandler5_0());
            messageTypes.put(TradesByAccountRequestEvent.class, new TradesByAccountRequestHandler5_0());
            messageTypes.put(TradesByUserRequestEvent.class, new TradesByUserRequestHandler5_0());

            // The quote events come from a separate events package but sit in the same table, so
            // they pass through getTranslatedEvent like any other client event.
            messageTypes.put(QuoteRequestGeneratedEvent.class, new QuoteRequestGeneratedHandler5_0());
            messageTypes.put(QuoteGeneratedEvent.class, new QuoteGeneratedHandler5_0());
            messageTypes.put(QuoteAcceptGeneratedEvent.class, new QuoteAcceptGeneratedHandler5_0());
            messageTypes.put(QuoteDeclineGeneratedEvent.class, new QuoteDeclineGeneratedHandler5_0());

            messageTypes.put(TradeCancelRequestEvent.class, new TradeCancelRequestHandler5_0());
            messageTypes.put(TradeCancelConfirmationEvent.class, new TradeCancelConfirmationHandler5_0());

        }
    }

    @Override
    public Message[] getTranslatedEvent(GenericEvent gReqEvt) throws MessageException {
        try {
            // getClass gives the exact runtime class, so a subclass of a registered event is not
            // found unless it is registered itself. A null event fails here with
            // NullPointerException before any lookup.
            return getHandlerForMsg(gReqEvt.getClass()).getFixMessages(gReqEvt);
        } catch (NoSuchClientTranslatorHandlerException e) {
            // Only the missing-handler case is converted here; anything else the handler throws
            // passes through unchanged. The message joins the class name carried by the caught
            // exception with the event's toString.
            throw new MessageException(
                    "There is no translator for FIX message type: " + e.getMessage()
                    + " MSG data:" + gReqEvt.toString());
        }//end try-catch
    } //end getTranslatedEvent  method

    /**
     * Method to get the handler for an event class
     *
     * @param msgType Class
     * @return ClientTranslatorHandler
     * @throws NoSuchClientTranslatorHandlerException if no handler is registered
     */
    private ClientTranslatorHandler getHandlerForMsg(Class<? extends GenericEvent> msgType) throws NoSuchClientTranslatorHandlerException {
        // Entries are stored as EventHandler, so this cast relies on every registered handler also
        // being a ClientTranslatorHandler. A null result means the class was never registered.
        ClientTranslatorHandler handler = (ClientTranslatorHandler) messageTypes.get(msgType);
        if (handler != null) {
            return handler;
        } else {
            // The class name becomes the exception message, which getTranslatedEvent copies into
            // its MessageException.
            throw new NoSuchClientTranslatorHandlerException(msgType.getName());
        }//end if-else
    } // end getHandlerForMsg method

    /**
     * Returns the live table rather than a copy, so entries added or removed through it change how
     * later events are translated.
     */
    public Hashtable<Class<? extends GenericEvent>, EventHandler> getMessageTypes() {
        return messageTypes;
    }
}
