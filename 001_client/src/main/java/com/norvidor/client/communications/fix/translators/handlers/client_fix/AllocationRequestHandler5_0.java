/*
 * Builds one AllocationInstruction from an AllocationRequestEvent, which the cast requires. The
 * main trade supplies the header fields and a single NoOrders group, and each requested allocation
 * adds one NoAllocs group. TrdType and Text depend on the event's allocation type.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AllocationRequestEvent;
import com.norvidor.client.events.external.AllocationType;

import java.text.SimpleDateFormat;
import java.util.Date;

import quickfix.field.AllocAccount;
import quickfix.field.AllocID;
import quickfix.field.AllocNoOrdersType;
import quickfix.field.AllocPrice;
import quickfix.field.AllocQty;
import quickfix.field.AllocTransType;
import quickfix.field.AllocType;
import quickfix.field.AutoAcceptIndicator;
import quickfix.field.AvgPx;
import quickfix.field.ClOrdID;
import quickfix.field.IndividualAllocID;
import quickfix.field.NoOrders;
import quickfix.field.OrderID;
import quickfix.field.Quantity;
import quickfix.field.SecurityExchange;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.field.TradeDate;
import quickfix.field.TrdType;
import quickfix.fix50.AllocationInstruction;
import quickfix.fix50.Message;

public class AllocationRequestHandler5_0 extends ClientTranslatorHandler
{
    public AllocationRequestHandler5_0()
    {}
    
    @Override
    public Message[] getFixMessages( GenericEvent event ) throws MessageException 
    {        
        AllocationRequestEvent sae = (AllocationRequestEvent)event;
        ToAllocateOrder tao = sae.getRequest().getTrade();
        
        //Generate the message
        Message[] resp = new Message[1];
        AllocationInstruction request = new AllocationInstruction();
        
        AllocationInstruction.NoOrders order = new AllocationInstruction.NoOrders();
        // Declares one order entry, matching the single NoOrders group added below.
        request.set( new NoOrders( 1 ) );
        request.set( new AllocType(1) );
        request.set( new AllocTransType('0') );                       // AllocTransType (71) = 0 (NEW)
        // The trade is read from the request again; it is the same trade as tao.
        request.set( new AllocID( sae.getRequest().getTrade().getAllocID() ) );  
        // Only Allocation and GiveUp set TrdType and Text; any other allocation type leaves both
        // fields out.
        if ( sae.getAllocationType() == AllocationType.Allocation ) {
            request.set( new TrdType( 1001 ) );
            request.set ( new Text("Allocation") );
        }
        else
            if ( sae.getAllocationType() == AllocationType.GiveUp ) {
                request.set( new TrdType( 1002  ) );
                request.set ( new Text("Giveup") );
            }
        request.set( new AllocNoOrdersType( 1 ) );
        
        /*
         * Repeating field: Only setting the main order of toAllocate  
         */
        order.set( new ClOrdID( tao.getSecondaryTradeId() ) );
        order.set( new OrderID( tao.getTradeId() ) );
        // Side goes on the message itself, not inside the order group, and comes from the main
        // trade's action.
        request.set( new Side( tao.getActionType().getActionFixCode()));        
        request.addGroup( order );
        
        /*
         * Repeating field: NoAllocs - one entry per requested allocation
         */
        for( ToAllocateOrder itemTao : sae.getRequest().getAllocations() )
        {  
            // Each allocation supplies its account, requested size, requested price and its own
            // alloc id; an empty allocation list adds no NoAllocs groups.
            AllocationInstruction.NoAllocs alloc = new AllocationInstruction.NoAllocs();
            alloc.set( new AllocAccount( itemTao.getAccountId() ) );
            alloc.set( new AllocQty( itemTao.getRequestedSize().getQty() ) );
            alloc.set( new AllocPrice( itemTao.getRequestedPrice().getAmount() ) );
            alloc.set( new IndividualAllocID(itemTao.getAllocID()));
            request.addGroup( alloc );
        }
        
        // Exchange, symbol, average price and total quantity all come from the main trade, not
        // from the allocations.
        request.set( new SecurityExchange( tao.getMarket() ) );
        request.set( new Symbol( tao.getProductCode() ));
        request.set( new AvgPx( tao.getPrice().getAmount() ) );
        request.set( new Quantity( tao.getSize().getQty() ) );
        // The value is the stamp in milliseconds formatted as yyyyMMdd, rendered in the JVM
        // default time zone.
        request.set( new TradeDate( new SimpleDateFormat( "yyyyMMdd" ).format( new Date( tao.getStamp() ) ) ) );
        // Set from the main trade's isToSet flag.
        request.set( new AutoAcceptIndicator( tao.isToSet() ));
        resp[0] = request;
        return resp;
    }
}
