/*
 * Holds one rule: a source and target account, instrument, product and type filters, and an active
 * flag. It converts to and from a six-field comma-separated line. toCsv() produces what parse()
 * reads back, and getHeader() gives the matching first line.
 */
package com.norvidor.client.manager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Rule {

	private static final Log log = LogFactory.getLog(Rule.class);

	private String origAccount;

	private String targetAccount;

	private String instrument;

	private String product;

	private String type;

	/**
	 * Only active rules can match in the rule manager.
	 */
	private boolean active;

	public Rule(String origAccount, String targetAccount, String instrument, String product, String type,
	        boolean active) {
		this.origAccount = origAccount;
		this.targetAccount = targetAccount;
		this.instrument = instrument;
		this.product = product;
		this.type = type;
		this.active = active;
	}

	public boolean conflict(Rule other) {
	    boolean result = false;
	    boolean conflict = getOrigAccount().equals(other.getOrigAccount());
	    conflict = conflict || str(getInstrument()) == str(other.getInstrument());
	    conflict = conflict || str(getProduct()) == str(other.getProduct());
	    conflict = conflict || (str(getType()) == str(other.getType()));
	    //FIXME TODO implement the conflict test
        return result;
    }

	@Override
	public String toString() {
		return toCsv();
	}

	/**
	 * Any field count other than six logs an error and returns null, so a value containing a comma
	 * cannot survive a round trip. Empty middle fields stay as empty strings:
	 * "10,1000,,Dolar,Futuro,true" gives an empty instrument.
	 */
	public static Rule parse(String line) {
		String[] tokens = line.split(",");
		if (tokens.length != 6) {
			log.error("Line is not a rule : '" + line + "'");
			return null;
		}
		// Anything other than a case-insensitive "true" reads as inactive.
		boolean active = Boolean.parseBoolean(tokens[5]);
		return new Rule(tokens[0], tokens[1], tokens[2], tokens[3], tokens[4], active);
	}

	private String str(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Null fields are written as empty, so after a reload they come back as empty strings rather
	 * than null.
	 */
	public String toCsv() {
		return str(origAccount) + "," + str(targetAccount) + "," + str(instrument) + "," + str(product) + ","
		        + str(type) + "," + this.active;
	}

	/**
	 * Column order here must match the field order in toCsv() and the indexes used by parse().
	 */
	public static String getHeader() {
		return "origAccount,targetAccount,instrument,product,type,active";
	}

	public String getOrigAccount() {
		return origAccount;
	}

	public void setOrigAccount(String origAccount) {
		this.origAccount = origAccount;
	}

	public String getTargetAccount() {
		return targetAccount;
	}

	public void setTargetAccount(String targetAccount) {
		this.targetAccount = targetAccount;
	}

	public String getInstrument() {
		return instrument;
	}

	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public static Log getLog() {
		return log;
	}
}
