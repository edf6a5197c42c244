/*
 * Supplies the party for a trades-by-account request: the request's account ID, with source 'D'
 * and role 24.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradesByAccountRequestEvent;

import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.fix50.Message;
import quickfix.fix50.component.Parties;

public class TradesByAccountRequestHandler5_0 extends TradesByPartyRoleRequestHandler5_0
{
	@Override
	protected void addPartyRoles( Message message, GenericEvent event )
	{
		TradesByAccountRequestEvent req = (TradesByAccountRequestEvent) event;

		Parties.NoPartyIDs parties = new Parties.NoPartyIDs();
		parties.set( new PartyID( req.getAccount().getAccountID() ) );
		// Under FIX, PartyIDSource 'D' marks a proprietary or custom code and PartyRole 24 is
		// customer account.
		parties.set( new PartyIDSource( 'D' ) );
		parties.set( new PartyRole( 24 ) );
		message.addGroup( parties );
	}
}
