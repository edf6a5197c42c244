/*
 * Starts a LogManager, publishes a TradeCancelTimeoutEvent on the external EventService and waits
 * for the LogRecordEvent that the manager puts on the internal bus. The record is expected to be a
 * TradeCancelCancelledLogRecord naming the item ACME. Its business id is expected to be the trade
 * id "4" prefixed with T, and its server id "O6".
 */
package com.norvidor.client.services.log.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.events.external.TradeCancelTimeoutEvent;
import com.norvidor.client.events.internal.LogRecordEvent;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.log.records.TradeCancelCancelledLogRecord;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.Side;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Operations log: a trade cancel that timed out at the exchange becomes a log record of the trade for the log view. */
class LogManagerTest {

	@Test
	void timedOutTradeCancelIsLogged() throws Exception {
		// The Formatter grouping flag is set false in the shared registry before the manager
		// starts, so whatever the record formats uses that setting; it stays set for later tests
		// in the same JVM.
		OasisRegistry.instance().setBoolean(Formatter.USE_GROUPING, false);
		LogManager manager = new LogManager();
		manager.start();
		CompletableFuture<AbstractLogRecord> logged = new CompletableFuture<>();
		InternalEventService.getInstance().subscribe(LogRecordEvent.class, ev -> logged.complete(((LogRecordEvent) ev).getRecord()));

		EventService.getInstance().publish(new TradeCancelTimeoutEvent(new Date(), 0, new BigDecimal("251"), new BigDecimal("10"), "ACME",
				Side.SELL, "1002", "4", "O2", "O6", 1));

		AbstractLogRecord record = logged.get(5, TimeUnit.SECONDS);
		assertTrue(record instanceof TradeCancelCancelledLogRecord);
		assertEquals("ACME", record.getItem());
		assertEquals("T4", record.getBusinessId());
		assertEquals("O6", record.getServerId());
		manager.stop();
	}
}
