/*
 * Loads a JSON config of two named connection lines into the ConnectionLineManager singleton and
 * reads the selected line's endpoints back through static getters. It then switches lines and
 * checks that the getters follow. The fix entry is one host:port string that the manager splits
 * into a host and an int port.
 */
package com.norvidor.client.services.connection.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The connection lines come as JSON on the command line; the first line is the default. */
class ConnectionLineManagerTest {

	@Test
	void readsLinesInOrderAndSplitsTheFixAddress() {
		String json = "{\"connectionLines\":{"
				+ "\"local\":{\"ws\":\"http://127.0.0.1:8080/ws/\",\"wsOms\":\"http://127.0.0.1:8080/oms/\","
				+ "\"config\":\"http://127.0.0.1:8080/config\",\"fix\":\"127.0.0.1:9876\"},"
				+ "\"backup\":{\"ws\":\"http://127.0.0.1:8081/ws/\",\"wsOms\":\"http://127.0.0.1:8081/oms/\","
				+ "\"config\":\"http://127.0.0.1:8081/config/\",\"fix\":\"127.0.0.1:9877\"}}}";
		// instance() is a shared singleton, so the state loaded here persists for any later test
		// in the same JVM, and the static getters below read whatever line is current.
		ConnectionLineManager manager = ConnectionLineManager.instance();
		manager.loadConnectionLineConfig(json);

		assertArrayEquals(new String[] { "local", "backup" }, manager.getConnectionLineNames());
		assertEquals("local", manager.getConnectionLineName());
		assertEquals("http://127.0.0.1:8080/ws/", ConnectionLineManager.getWs());
		assertEquals("http://127.0.0.1:8080/config/", ConnectionLineManager.getConfig(), "a trailing / is added");
		assertEquals("127.0.0.1", ConnectionLineManager.getFixHost());
		assertEquals(9876, ConnectionLineManager.getFixPort());

		manager.changeConnectionLine("backup");
		assertEquals(9877, ConnectionLineManager.getFixPort());
		assertEquals("http://127.0.0.1:8081/oms/", ConnectionLineManager.getWsOms());
	}
}
