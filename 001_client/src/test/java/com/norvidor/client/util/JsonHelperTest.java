/*
 * Checks JsonHelper.fromJsonString. Null, blank text, text that is not JSON and a path to a
 * missing node all give null. In valid JSON, small numbers come back as Integer, larger ones as
 * Long and booleans as Boolean, and a path such as "/permissions" selects an inner object.
 */
package com.norvidor.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Web-service bodies are read with JsonHelper; callers test for null instead of catching. */
class JsonHelperTest {

	@Test
	void badInputGivesNull() {
		assertNull(JsonHelper.fromJsonString(null, Map.class));
		assertNull(JsonHelper.fromJsonString("  ", Map.class));
		assertNull(JsonHelper.fromJsonString("Internal Server Error", Map.class));
		assertNull(JsonHelper.fromJsonString("{\"a\":1}", "/permissions", Map.class), "missing node");
	}

	@Test
	void numbersKeepTheTypesCallersCastTo() {
		Map<?, ?> map = JsonHelper.fromJsonString("{\"days\":85,\"cuit\":20000000000,\"ok\":true}", Map.class);
		assertEquals(Integer.valueOf(85), map.get("days"));
		// 20000000000 is beyond the int range, so it comes back as a Long.
		assertEquals(Long.valueOf(20000000000L), map.get("cuit"));
		assertEquals(Boolean.TRUE, map.get("ok"));
		Map<?, ?> inner = JsonHelper.fromJsonString("{\"permissions\":{\"ordersPerTime\":50}}", "/permissions", Map.class);
		assertEquals(Integer.valueOf(50), inner.get("ordersPerTime"));
	}
}
