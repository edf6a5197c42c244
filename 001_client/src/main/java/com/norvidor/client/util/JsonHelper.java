package com.norvidor.client.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JSON text to and from objects, with one shared Jackson mapper in its default configuration: maps
 * come back as LinkedHashMap (key order kept), arrays as ArrayList, integers as Integer or Long
 * by size, decimals as Double, dates as epoch milliseconds. Private fields with only a getter are
 * filled too. Nothing here throws: a failure is logged and gives null, as does null or blank input.
 */
public final class JsonHelper {

	private static final Log log = LogFactory.getLog(JsonHelper.class);

	private static final ObjectMapper mapper = new ObjectMapper();

	private JsonHelper() {
	}

	public static String toJsonString(Object value) {
		try {
			return mapper.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			log.error("Cannot write JSON for " + value, e);
			return null;
		}
	}

	public static <T> T fromJsonString(String json, Class<T> type) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return mapper.readValue(json, type);
		} catch (Exception e) {
			log.error("Cannot read " + type.getSimpleName() + " from JSON: " + json, e);
			return null;
		}
	}

	/**
	 * Reads the node at jsonPointer (e.g. "/permissions"); null when that node is missing.
	 */
	public static <T> T fromJsonString(String json, String jsonPointer, Class<T> type) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			JsonNode node = mapper.readTree(json).at(jsonPointer);
			return node.isMissingNode() ? null : mapper.treeToValue(node, type);
		} catch (Exception e) {
			log.error("Cannot read " + type.getSimpleName() + " at " + jsonPointer + " from JSON: " + json, e);
			return null;
		}
	}

	/**
	 * Indented JSON, for logs.
	 */
	public static String prettyPrint(Object value) {
		try {
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(value);
		} catch (JsonProcessingException e) {
			log.error("Cannot write JSON for " + value, e);
			return null;
		}
	}
}
