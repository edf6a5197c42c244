/*
 * Holds the identifying and descriptive data of an account, with identity resting only on
 * accountID: equals, hashCode and toString all read it. The class is abstract and declares
 * Comparable without implementing compareTo, so each concrete subclass supplies the ordering and
 * isEmptyAccount. Every field has a setter except accountType, user and the alias map; the first
 * two are filled only by the six-argument constructor.
 */
package com.norvidor.client.arch.common;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public abstract class Account implements Comparable<Account> {

    private String accountID;
    private AccountType accountType;
    private String user;
    private String name;
    private String mnemonic;
    private BigDecimal personID;
    /**
     * Created once and handed out as the same instance by getSegmentToAlias, so callers fill and
     * edit the segment-to-alias entries in place.
     */
    private final Map<String, String> segmentToAlias = new HashMap<String, String>();
    private boolean toConfirm = false;
    private Boolean ownership;
    private Boolean risk;

    public Account() {
    }

    /**
     * Package-private, so only code in this package, including subclasses declared here, can use
     * it; the fantasy name becomes the mnemonic, while personID, risk and the alias map stay
     * unset.
     */
    Account(final String accountCode, final String accountName, final String fantasyName, final AccountType accountType, final String username, final Boolean owner) {
        accountID = accountCode;
        name = accountName;
        this.accountType = accountType;
        user = username;
        mnemonic = fantasyName;
        ownership = owner;
    }

    public Boolean getOwnership() {
        return ownership;
    }

    public void setOwnership(final Boolean ownership) {
        this.ownership = ownership;
    }

    public boolean isToConfirm() {
        return toConfirm;
    }

    public void setToConfirm(final boolean toConfirm) {
        this.toConfirm = toConfirm;
    }

    public abstract boolean isEmptyAccount();

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(final String fantasyName) {
        this.mnemonic = fantasyName;
    }

    /**
     * @return the personID
     */
    public BigDecimal getPersonID() {
        return personID;
    }

    /**
     * @param personID
     *            the personID to set
     */
    public void setPersonID(final BigDecimal personID) {
        this.personID = personID;
    }

    public Map<String, String> getSegmentToAlias() {
        return this.segmentToAlias;
    }

    public AccountType getAccountType() {
        return this.accountType;
    }

    @Override
    public String toString() {
        return accountID;
    }

    public Boolean getRisk() {
        return risk;
    }

    public void setRisk(final Boolean risk) {
        this.risk = risk;
    }

    public String getID() {

        return accountID;
    }

    /**
     * Two accounts match when their IDs are equal as strings; a null argument gives false, while a
     * null ID on this side throws NullPointerException.
     */
    private boolean equals(final Account anAccount) {

        if (anAccount != null)
            return this.accountID.equals(anAccount.getID());

        return false;
    }

    @Override
    public boolean equals(Object obj) { // NOSONAR
        
        // Any Account subclass qualifies, so accounts of different concrete types with the same ID
        // are equal.
        if(obj instanceof Account) {
            return equals((Account)obj);
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getAccountID() {
        return this.accountID;
    }

    /**
     * Changing the ID of an account already stored in a hash-based set or map strands it there,
     * because hashCode follows the ID.
     */
    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    @Override
    public int hashCode() {

        // Agrees with equals by hashing the same ID; throws NullPointerException while accountID
        // is still null, as after the no-argument constructor.
        return this.accountID.hashCode();
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }
}
