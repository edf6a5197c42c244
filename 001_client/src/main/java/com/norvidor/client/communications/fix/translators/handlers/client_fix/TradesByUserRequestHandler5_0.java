/*
 * Supplies the party for a trades-by-user request: the user name, with source 'D' and role 3.
 */
package com.norvidor.client.communications.fix.translators.handlers.client_fix;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.TradesByUserRequestEvent;

import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.fix50.Message;
import quickfix.fix50.component.Parties;

public class TradesByUserRequestHandler5_0 extends TradesByPartyRoleRequestHandler5_0
{
	@Override
	protected void addPartyRoles( Message message, GenericEvent event )
	{
		TradesByUserRequestEvent btEvent = (TradesByUserRequestEvent) event;

		Parties.NoPartyIDs parties = new Parties.NoPartyIDs();
		parties.set( new PartyID( btEvent.getUser() ) );
		parties.set( new PartyIDSource( 'D' ) );
		// Under FIX, PartyRole 3 is client ID, so the user is matched as the client party.
		parties.set( new PartyRole( 3 ) );
		message.addGroup( parties );
	}
}
