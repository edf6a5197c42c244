/*
 * Turns order events into NewOrderSingle messages: one for an AddOrderEvent, or one per order for
 * a MassiveAddOrderEvent. Each message's fields depend on the order's subclass, the product's
 * settings and the order's time in force. Any event that is not an AddOrderEvent is cast to
 * MassiveAddOrderEvent.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.SimplePriceOrder;
import com.norvidor.client.arch.common.order.StopLimitMervalOrder;
import com.norvidor.client.arch.common.order.StopLimitOrder;
import com.norvidor.client.arch.common.order.StopMarketOrder;
import com.norvidor.client.arch.common.order.StopPriceOrderInterface;
import com.norvidor.client.arch.common.order.TIF;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.GTD_Tif;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AddOrderEvent;
import com.norvidor.client.events.external.MassiveAddOrderEvent;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.FixUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.DisplayMethod;
import quickfix.field.DisplayQty;
import quickfix.field.ExecInst;
import quickfix.field.ExpireDate;
import quickfix.field.SecurityExchange;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.TimeInForce;
import quickfix.field.TradingSessionID;
import quickfix.field.TradingSessionSubID;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.NewOrderSingle;

public class AddOrderHandler5_0 extends ClientTranslatorHandler
{
    /**
     * Writes GTD expire dates as eight-digit year-month-day strings in the JVM default time zone;
     * the formatter is shared by every call on this handler.
     */
    private SimpleDateFormat tifFormatter = new SimpleDateFormat("yyyyMMdd");
    
    public AddOrderHandler5_0()
    {}
    
    /**
     * An event of any other type fails the MassiveAddOrderEvent cast with a ClassCastException.
     */
    @Override
    public Message[] getFixMessages( GenericEvent event )
    {
        Message[] resp = null;
        if (event instanceof AddOrderEvent) {
            resp = getMessage( (AddOrderEvent)event );
        } 
        else {
            resp = getMessage( (MassiveAddOrderEvent)event );
        }
        return resp;
    }
    
    private Message[] getMessage( AddOrderEvent event )
    {
        Message[] result = new Message[1];
        TradeOrder tradeOrder = event.getTradeOrder();
        
        result[0] = buildNewSingleOrder( tradeOrder  );
        return result;
    }
    
    /**
     * Each list entry is cast to SimplePriceOrder, and result[i] is built from orders.get(i). The
     * loop holds the list's monitor, and an empty list gives an empty array.
     */
    private Message[] getMessage( MassiveAddOrderEvent event )
    {
        List<TradeOrder> orders = event.getTradeOrders();
        Message[] result = new Message[orders.size()];
        synchronized ( orders ) {
            for (int i = 0; i < orders.size(); i++) {
                SimplePriceOrder spo = (SimplePriceOrder)orders.get( i );
                result[i] = buildNewSingleOrder( spo  );
            }
        }
        
        return result;
    }

    /**
     * Every order must be a SimpleOrder. Optional fields are set only when a rule below selects
     * them.
     */
    private NewOrderSingle buildNewSingleOrder( TradeOrder tradeOrder )
    {
        NewOrderSingle result = new NewOrderSingle();
        SimpleOrder simpleOrder = (SimpleOrder)tradeOrder;
        
        // account field
        result.set( new Account( tradeOrder.getAccountId()) );
        
        // clordId field
        result.set (new ClOrdID( tradeOrder.getClientOrderID() ) );
        
        // size field
        result.set( FixUtils.getSizeField( simpleOrder ) );
        
        // order type field
        result.set( FixUtils.getOrdType( simpleOrder ) );
        
        // price field 
        // stop limit mervals always carry the price field
        if ( simpleOrder instanceof SimplePriceOrder 
                && 
                 (FixUtils.hasPrice( (SimplePriceOrder) simpleOrder) 
                  ||
                  simpleOrder instanceof StopLimitMervalOrder
                 )
            )  
            result.set( FixUtils.getPrice( (SimplePriceOrder)simpleOrder ) );
        
        // stop price field
        // stop market, stop limit and stop limit mervals have stop prices
        if ( simpleOrder instanceof StopLimitOrder || 
             simpleOrder instanceof StopLimitMervalOrder ||
             simpleOrder instanceof StopMarketOrder
            )  
            result.set( FixUtils.getStopPrice( (StopPriceOrderInterface)simpleOrder ) );
        
        // side field
        result.set( new Side( simpleOrder.getActionType().getActionFixCode() ));
        
        // symbol field
        String pcode = simpleOrder.getProductCode();
        result.set( new Symbol( pcode ) );
        
        // execInst field
        IProduct prod = getProductBy( pcode );
        // The flags are appended in a fixed order: x, Z, G, o. For example, an order that cancels
        // the last order and cancels on connection loss, on a product with neither the book option
        // nor all-or-none, gives "xo".
        StringBuilder execInstSB = new StringBuilder();
        
        // cancel last order?
        if (simpleOrder.haveToCancelLastOrder())
            execInstSB.append( "x" );
        
        // not to be put in book?
        if (prod != null 
                && prod.isBookOptionAvailable()
                && !simpleOrder.haveToPutInBook()
                && !simpleOrder.getOrderType().isStopPriceRequired())
            execInstSB.append( "Z" );
        
        // all or none?
        if (     prod != null
            && prod.isAllOrNone()
            && (    tradeOrder.getOrderTif().getTif() == TIF.DAY 
                 || tradeOrder.getOrderTif().getTif() == TIF.GTC 
                 || tradeOrder.getOrderTif().getTif() == TIF.GTD     )
            ) 
            execInstSB.append( "G" );
        
        // cancel on connection loss?
        if (simpleOrder.haveToCancelOnConnectionLoss())
            execInstSB.append( "o" );
        
        
        // Only single letters are ever appended, so this is an emptiness test: with no flags the
        // ExecInst field is left out.
        if (!execInstSB.toString().trim().isEmpty())
            result.set( new ExecInst ( execInstSB.toString() ) );
        
        //Tif
        result.set( new TimeInForce( simpleOrder.getOrderTif().getTif().getFixValue()));
        
        //Expire Date
        if ( tradeOrder .getOrderTif().getTif() == TIF.GTD){
            // A GTD order's tif must be a GTD_Tif for this cast to succeed.
            String expireDate = tifFormatter.format( ((GTD_Tif)tradeOrder.getOrderTif()).getExpireDate() );
            result.set( new ExpireDate( expireDate ) );
        }
        
        // transact time field
        result.set( new TransactTime() );
        
        // security exchange field
        if (prod != null) {
            // The exchange code comes from the product's segment and is left out when the product
            // is unknown.
            Segment segment = prod.getSegment();
            result.set( new SecurityExchange( segment.getExchangeCode() ) );
        }
        
        // is iceberg
        if ( simpleOrder.isIceberg() ) {
            // Both display fields are set together, and only for iceberg orders.
            result.set( new DisplayMethod( '1' ) ); // set display method field
            result.set( new DisplayQty( simpleOrder.getDisplayQuantity().getQty() ) ); // set display quantity field
        }
        
        // is CPX order?
        if ( simpleOrder.isCpx() ){
            NewOrderSingle.NoTradingSessions noTradingSessions = new NewOrderSingle.NoTradingSessions();
            try {
                // This is a second lookup, independent of prod, that uses the product's trading
                // session id.
                noTradingSessions.set( new TradingSessionID( ProductManager.instance().getProduct( simpleOrder.getProductCode() ).getTradingSession().getId() ) );
            }
            catch( NoSuchProductException e ) {
                // unknown product: fall back to session "a"
                noTradingSessions.set( new TradingSessionID( "a" ) );
            }
            // The sub id is always the CPX phase value, whichever session id was chosen.
            noTradingSessions.set(new TradingSessionSubID( TradingSessionPhase.CPX.getIntValue()));
            result.addGroup( noTradingSessions );
        }
        
        return result;
    }
}
