/*
 * Parses a hand-built FIX string with the FIXT 1.1 and FIX 5.0 dictionaries, validates it and
 * passes it to AccountsResponseHandler5_0. It then checks the single UserResponseEvent that comes
 * back and the fields of both accounts in it. The frame helper adds the header and trailer fields
 * that the parser requires.
 */
package com.norvidor.client.communications.fix.translators.handlers.fix_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.UserResponseEvent;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import quickfix.DataDictionary;
import quickfix.DefaultMessageFactory;
import quickfix.Message;

/** An AccountList (UALT) read through the project's FIX 5.0 dictionary and generated classes. */
class AccountsResponseHandler5_0Test {

	@Test
	void accountListBecomesUserResponseEventWithSortedAccounts() throws Exception {
		// The two group entries begin with account 200 and then 15. The assertions expect 15
		// first, so the handler reorders them.
		String body = "35=UALT|49=EXCH|56=trader1|34=2|52=20240102-10:00:00.000|5002=REQ1|5003=0|5004=2"
				+ "|1=200|581=1|5005=Fund Two|5006=Y|5007=20123456789|1048=P|5008=1|1300=MERV|5009=FT2"
				+ "|1=15|581=3|5005=Broker|5006=N|1048=A|893=Y|";
		DataDictionary transport = new DataDictionary("FIXT11.xml");
		DataDictionary app = new DataDictionary("FIX50.xml");
		Message msg = new DefaultMessageFactory().create("FIXT.1.1", "UALT");
		// The last argument turns on validation while parsing. The validate call after it checks
		// the whole message against the FIX 5.0 dictionary.
		msg.fromString(frame(body), transport, app, true);
		app.validate(msg, true);

		List<GenericEvent> events = new AccountsResponseHandler5_0().getClientEvents(msg);

		assertEquals(1, events.size());
		UserResponseEvent event = (UserResponseEvent) events.get(0);
		// The only place trader1 appears is tag 56, TargetCompID.
		assertEquals("trader1", event.getUsername());
		List<Account> accounts = event.getAccounts();
		assertEquals(2, accounts.size());
		Account broker = accounts.get(0);
		assertEquals("15", broker.getID());
		assertEquals(AccountType.BROKER, broker.getAccountType());
		assertEquals(Boolean.FALSE, broker.getOwnership());
		// The broker entry carries no person id, so the getter gives null rather than a default.
		assertNull(broker.getPersonID());
		Account own = accounts.get(1);
		assertEquals("200", own.getID());
		assertEquals("Fund Two", own.getMnemonic());
		assertEquals(Boolean.TRUE, own.getRisk());
		assertEquals(Boolean.TRUE, own.getOwnership());
		assertEquals(new BigDecimal("20123456789"), own.getPersonID());
		// The alias map is keyed by the segment code given in the same entry.
		assertEquals("FT2", own.getSegmentToAlias().get("MERV"));
	}

	/** Adds BeginString, BodyLength and CheckSum to a '|'-separated body. */
	private static String frame(String body) {
		// SOH replaces '|' before anything is counted. BodyLength therefore counts from after its
		// own field up to the CheckSum field.
		String b = body.replace('|', '\001');
		String s = "8=FIXT.1.1\0019=" + b.length() + "\001" + b;
		// CheckSum is the sum of every character before "10=", taken modulo 256 and written as
		// three digits. A sum of 261, for example, gives "10=005".
		int sum = 0;
		for (char c : s.toCharArray()) {
			sum += c;
		}
		return s + String.format("10=%03d\001", sum % 256);
	}
}
