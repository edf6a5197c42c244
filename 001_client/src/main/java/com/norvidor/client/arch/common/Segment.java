/*
 * Represents a market segment keyed by id plus exchange code, with a display name resolved once at
 * construction from localized resources and falling back to the raw id. Factory methods create
 * instances; newSegment with external set to true also records the instance in a shared static
 * set, and isInternal checks membership in that set. Because equals and hashCode use only id and
 * exchange code, any later instance with the same pair, including one from getSegment, is reported
 * as external too.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.i18n.Lang;

import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class holds a string with a segment description. The display name is obtained from the
 * localized resources, falling back to the id. There are constants for some segments (MERVAL and MATBA).
 * Segments created as 'external' are registered as such; any other segments are 'internal'.
 *
 */
public class Segment {


	private static final Log log = LogFactory.getLog(Segment.class);
	
	public static final String MERVAL_SEGMENT_NAME = "MERV";
	public static final String MATBA_SEGMENT_NAME = "MATBA";
	public static final Segment ALL_SEGMENTS = new Segment("ALL", "");
	
	/**
	 * Only grows; nothing in this class removes entries.
	 */
	private final static Set<Segment> externalSegments = new HashSet<Segment>();
	
	public static Segment newSegment(String id, String exchangeCode, boolean external) {
		Segment segment = new Segment(id, exchangeCode);
		if (external) {
			log.info("Creating external segment : " + segment.toFullString());
			externalSegments.add(segment);
		}
		return segment;
	}
	
	public static Segment newSegment(String id, String exchangeCode) {
		return newSegment(id, exchangeCode, false);
	}
	
	public static Segment getSegment(String id, String exchangeCode) {
		return new Segment(id, exchangeCode);
	}
	
	public boolean isInternal() {
		return !externalSegments.contains(this);
	}
	
	/**
	 * Null yields null and empty yields empty without consulting resources; otherwise a missing
	 * resource key yields the id itself, so an id with no entry displays as its id.
	 */
	public static String display(String id) {
		if (id == null) {
			return null;
		}
		if(id.isEmpty()){
			return id;
		}
		String val = null;
		try {
			val = Lang.instance().getLocalString(Segment.class, id);
		} catch (MissingResourceException e) {
			val = id;
		}
		return val;
	}
	
	private final String segmentId;
	private final String displayName;
	// identifies segments with the same id coming from different providers
	private final String exchangeCode;

	
	private Segment(String id, String exchangeCode) {
		this.segmentId = id;
		this.exchangeCode = exchangeCode;
		this.displayName = display(this.segmentId);
	}
	
	public String getId() {
		return segmentId;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public String getExchangeCode() {
		return exchangeCode;
	}
	
	/**
	 * Unlike toString, looks the name up again on each call instead of using the value cached at
	 * construction.
	 */
	public String toString0() {
		String val = null;
		try {
			val = display(segmentId);
		} catch (MissingResourceException e) {
			val = segmentId;
		}
		return val;
	}
	
	@Override
	public String toString() {
		return this.displayName;
	}
	/**
	 * Joins exchange code and display name with a slash, so a null exchange code prints as the
	 * text null.
	 */
	public String toFullString() {
		return exchangeCode + "/" + toString();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((exchangeCode == null) ? 0 : exchangeCode.hashCode());
		result = prime * result
				+ ((segmentId == null) ? 0 : segmentId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Segment other = (Segment) obj;
		if (exchangeCode == null) {
			if (other.exchangeCode != null)
				return false;
		} else if (!exchangeCode.equals(other.exchangeCode))
			return false;
		if (segmentId == null) {
			if (other.segmentId != null)
				return false;
		} else if (!segmentId.equals(other.segmentId))
			return false;
		return true;
	}
	
}
