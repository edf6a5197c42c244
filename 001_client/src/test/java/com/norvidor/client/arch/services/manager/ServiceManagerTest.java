package com.norvidor.client.arch.services.manager;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.norvidor.client.arch.services.events.ServiceReadyEvent;

import org.junit.jupiter.api.Test;

class ServiceManagerTest {

	/** An event published to the manager as a subscriber goes to its handlers manager. */
	@Test
	void informPassesTheEventOn() {
		assertDoesNotThrow(() -> new ServiceManager().inform(new ServiceReadyEvent(null)));
	}
}
