package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.arch.exceptions.MessageException;
import com.norvidor.client.communications.fix.FixMessageResponseManager;
import com.norvidor.client.communications.fix.OMessage;
import com.norvidor.client.events.GenericEvent;

import quickfix.field.AccountListRequestType;
import quickfix.field.AccountRequestID;
import quickfix.field.SubscriptionRequestType;
import quickfix.fix50.AccountListRequest;
import quickfix.fix50.Message;

public class AccountsRequestHandler5_0 extends ClientTranslatorHandler
{
    public AccountsRequestHandler5_0()
    {}
    
    @Override
    public Message[] getFixMessages( GenericEvent event ) throws MessageException
    {

        Message[] resp = new Message[1];

        AccountListRequest accListRqt = new AccountListRequest();

        AccountListRequestType rqtType = new AccountListRequestType( 2 );

        accListRqt.set( rqtType ); // Set the Account List Request Type

        // The same id goes into the request and into the OMessage registered below, so the
        // pending-response entry carries the id the request is sent with.
        String id = FixMessageResponseManager.getInstance().getNextMessageId();
        AccountRequestID rqtID = new AccountRequestID( id );
        accListRqt.set( rqtID ); // Set The account List Request Id

        SubscriptionRequestType suscriptionType = new SubscriptionRequestType( '0' );
        accListRqt.set( suscriptionType );

        resp[0] = accListRqt;
        // Registered before returning, so the expectation exists before the caller can send the
        // message.
        FixMessageResponseManager.getInstance().getMessageResponseExpected().add( new OMessage( id, "BE" ) );
        return resp;
    }

}
