/*
 * Turns a version name into an integer from its first dotted number, and uses that integer alone
 * for ordering, equality and hashing; the name is kept for display.
 */
package com.norvidor.client.versioncontrol;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Version implements Comparable<Version> {
	
	private static final Log log = LogFactory.getLog(Version.class);
	
	/**
	 * Two or three groups of one to three digits, each followed by a dot, then one or two digits;
	 * find takes the first such run anywhere, skipping text like v or -SNAPSHOT.
	 */
	private static final String PATTERN_STR = "(\\d{1,3}\\.){2,3}\\d{1,2}";
	private final Pattern pattern = Pattern.compile(PATTERN_STR);
	private final String name;
	private final String dottedNumber;
	private final int value;
	
	public Version(String name) {
		this.name = name;
		this.dottedNumber = extractDottedNumber();
		// A name without a dotted number gets value 0, the same as 0.0.0.
		this.value = dottedNumber == null ? 0 : parseDottedNumberIgnoreFourthSegment(dottedNumber);
	}
	
	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	private String extractDottedNumber() {
		Matcher matcher = pattern.matcher(name);
		if (matcher.find()) {
			return matcher.group();
		}
		log.info("ERROR : unparseable version '"+name+"'.");
		return null;
	}

	/**
	 * The fourth segment is ignored.
	 * It is considered that the second segment can be 3 digits long, while the third segment can not be more than 2 digits long.  
	 */
	private int parseDottedNumberIgnoreFourthSegment(String dottedNumber) {
		String[] tokens = dottedNumber.split("\\.");
		int total=0;
		int factor=1;
		
		// Works from the third segment leftwards with factors 1, 1000 and 1000000. For example
		// 3.99.5 gives 5 + 99000 + 3000000 = 3099005, and 3.100.1 gives 3100001, so 3.100 sorts
		// above 3.99. The largest value, 999999099, fits in an int.
		for (int i=Math.min(tokens.length-1, 2); i>=0; i--) {
			total += Integer.parseInt(tokens[i]) * factor;
			factor *= 1000;
		}
		return total;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + value;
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
		Version other = (Version) obj;
		// Different names with the same value, such as v3.99.5 and 3.99.5-SNAPSHOT, are equal.
		if (value != other.value)
			return false;
		return true;
	}

	@Override
	public int compareTo(Version o) {
		return Integer.compare(getValue(), o.getValue());
	}
	
	@Override
	public String toString() {
		return name;
	}

	public String getDottedNumber() {
		return dottedNumber;
	}

	public static void main(String[] args) {
		checkValue("v3.99.5-SNAPSHOT");
		checkValue("v3.100.1-SNAPSHOT");
	}

	public static void checkValue(String value) {
		Version version = new Version(value);
		System.out.println("Dotted : "+version.getDottedNumber());
		System.out.println("Value  : "+version.getValue()+System.lineSeparator());
	}
	
}
