/*
 * Maps numeric reject codes to named constants; the static block fills a lookup table from each
 * constant's value so getFromInteger can resolve a received code.
 */
package com.norvidor.client.arch.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Reject reason codes.
 */
public enum RejectReason {
	OTHER(0),
	UNKOWN_ID(1),
	UNKNOWN_SECURITY(2),
	UNSUPPORTED_MESSAGE_TYPE(3),
	APPLICATION_NOT_AVAILABLE(4),
	CONDITIONALLY_REQUIRED_FIELD_MISSING(5),
	NOT_AUTHORIZED(6),
	DELIVERTO_FIRM_NOT_AVAILABLE_AT_THIS_TIME(7),
	INVALID_PRICE_INCREMENT(18),
	THROTTLE_LIMIT_EXCEEDED(8);
	
	
	private Integer value;
	private static Map<Integer, RejectReason> lookup = new HashMap<Integer, RejectReason>();
	
	RejectReason(Integer value) {
		this.value = value;
	}
	
	private Integer getValue() {
		return value;
	}

	static {
		for (RejectReason s : EnumSet.allOf(RejectReason.class))
			lookup.put(s.getValue(), s);
	}
	
	/**
	 * Returns null for any code that has no constant, such as 9.
	 */
	public static RejectReason getFromInteger(Integer key) {
		return lookup.get(key);
	}
}
