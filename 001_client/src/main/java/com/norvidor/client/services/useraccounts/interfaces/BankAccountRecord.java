package com.norvidor.client.services.useraccounts.interfaces;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One backoffice link between a CUIL, a rofex account with optional mnemonic, a CVSA account and
 * an ownership flag.
 */
public class BankAccountRecord {

	private static final Log log = LogFactory.getLog(BankAccountRecord.class);
	
	private String cuil;
	private String rofexAccount;
	private String mnemonic;
	private String cvsaAccount;
	/**
	 * Boolean, so the value may be null when ownership is not known.
	 */
	private Boolean ownAccount;
	
	public BankAccountRecord(String cuil, String rofexAccount, String rofexMnemonic, String cvsaAccount, Boolean ownAccount) {
		this.cuil = cuil;
		this.rofexAccount = rofexAccount;
		this.mnemonic = rofexMnemonic;
		this.cvsaAccount = cvsaAccount;
		this.ownAccount = ownAccount;
	}

	/**
	 * This 'toString' returns a value used to be seen by the user as a human readable string
	 * it may be used in any component, including lists, tables, titles, etc.
	 * 
	 */
	public String toString() {
		// A null or blank mnemonic shows only the account, e.g. "8077". Otherwise it shows
		// "8077-coca1".
		if (mnemonic == null) {
			// Concatenating with "" turns a null rofexAccount into "null" rather than throwing.
			return ""+rofexAccount;
		}
		if (mnemonic.trim().length() == 0) {
			return ""+rofexAccount;
		}
		String result = ""+rofexAccount+"-"+mnemonic;
		// Logged at info on every call that includes a mnemonic, so lists and tables that render
		// many records log once per record.
		log.info("BAR.toString() = ["+result+"]");
		return result;
	}
	
	/**
	 * This method returns the whole data, to be used in debug logs
	 */
	public String toLongString() {
			return "BankAccountRecord [cuil=" + cuil + ", rofexAccount="
				+ rofexAccount + ", mnemonic=" + mnemonic + ", cvsaAccount="
				+ cvsaAccount + ", ownAccount=" + ownAccount + "]";
	}
	
	public String getMnemonic() {
		return mnemonic;
	}

	public void setMnemonic(String mnemonic) {
		this.mnemonic = mnemonic;
	}

	public String getCuil() {
		return cuil;
	}

	public void setCuil(String cuil) {
		this.cuil = cuil;
	}

	public String getRofexAccount() {
		return rofexAccount;
	}

	public void setRofexAccount(String rofexAccount) {
		this.rofexAccount = rofexAccount;
	}

	public String getCvsaAccount() {
		return cvsaAccount;
	}

	public void setCvsaAccount(String cvsaAccount) {
		this.cvsaAccount = cvsaAccount;
	}

	public Boolean isOwnAccount() {
		return ownAccount;
	}

	public void setOwnAccount(Boolean ownAccount) {
		this.ownAccount = ownAccount;
	}
	
}
