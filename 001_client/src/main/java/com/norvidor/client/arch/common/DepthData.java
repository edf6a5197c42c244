/*
 * Models one book-depth entry with an update kind in type: '0' new, '1' change, '2' delete, read
 * through isNew, isChange and isDelete. Every constructor stamps time with the current clock, and
 * compareTo uses that stamp to break ties between equal prices. The array getters swap null for an
 * empty array on first call, and getAccount and getIdentity reduce their arrays to a single
 * element through getFirstAccount.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.arch.common.price.Price;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Contiene un elemento de la profundidad del libro.
 */
public class DepthData implements Comparable<DepthData> {
    private String serverOrderId;
    private String party;
    private Size size;
    private Price price;
    private String[] accounts = null;
    /**
     * Set to '0' by every constructor except the no-argument one, then to '1' or '2' through
     * setChange and setDelete; the no-argument constructor leaves the char zero value, so isNew,
     * isChange and isDelete all return false.
     */
    private char type;
    /**
     * Milliseconds read from Calendar at construction, replaceable through setTime; this is the
     * tie-breaker in compareTo.
     */
    private long time;
    private String[] identities = null;
    private String[] sizes = null;
    /**
     * Null until setAggregated runs; isAggregated reads null as false.
     */
    private Boolean aggregated = null;
    /**
     * False by default and changed only through its setter; toString reports it.
     */
    private boolean accountInformationAvailable;

    public DepthData() {
        this.time = Calendar.getInstance().getTimeInMillis();
    }

    public DepthData(Size size, Price price) {
        this();
        this.size = size;
        this.price = price;
        this.type = '0';
    }

    public DepthData(Size size, Price price, String party, String orderId) {
        this();
        this.size = size;
        this.price = price;
        this.party = party;
        this.serverOrderId = orderId;
        this.type = '0';
    }

    public DepthData(Size size, Price price, String party, String orderId, String[] accounts) {
        this(size, price, party, orderId);
        this.accounts = accounts;
    }

    /**
     * Delegates to the two-argument constructor, which sets '0', then overwrites that with the
     * given type.
     */
    public DepthData(Size size, Price price, char type) {
        this(size, price);
        this.type = type;
    }

    public Size getSize() {
        return size;
    }

    public Price getPrice() {
        return price;
    }

    public String getParty() {
        return party;
    }

    public boolean isNew() {
        return type == '0';
    }

    public boolean isChange() {
        return type == '1';
    }

    public boolean isDelete() {
        return type == '2';
    }

    public long getTime() {
        return time;
    }

    /*
     *  En la doc de Comparable, se recomienda que "signum(x.compareTo(y)) == -signum(y.compareTo(x))"
     */
    @Override
    public int compareTo(final DepthData other) {
        // Orders by price, ascending by Price.compareTo. At equal prices the earlier time comes
        // first, and equal price and time give 0. Entries without a price come before priced ones
        // and are ordered among themselves by time. Any other exception yields 0.
        if (this.getPrice() == null || other.getPrice() == null) {
            if (this.getPrice() != null) {
                return 1;
            }
            if (other.getPrice() != null) {
                return -1;
            }
            return Long.compare(this.getTime(), other.getTime());
        }
        try {
            if (this.getPrice().compareTo(other.getPrice()) == 0) {
                // Example: times 1000 and 1005 at equal price give -1, so the earlier entry sorts
                // first.
                if (this.getTime() - other.getTime() < 0) {
                    return -1;
                }
                if (this.getTime() - other.getTime() > 0) {
                    return 1;
                }
                return 0;

            } else {
                return this.getPrice().compareTo(other.getPrice());
            }
        } catch (Throwable e) {
            return 0;
        }
    }

    public void setTime(final long timeInMillis) {
        this.time = timeInMillis;
    }

    public char getType() {
        return type;
    }

    public void setChange() {
        this.type = '1';
    }

    public void setDelete() {
        this.type = '2';
    }

    public void setSize(final Size size) {
        this.size = size;
    }

    public String getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(final String serverOrderId) {
        this.serverOrderId = serverOrderId;

    }

    public String getAccount() {

        return getFirstAccount(accounts);
    }

    public String getIdentity() {
        return getFirstAccount(identities);
    }

    /**
     * The empty array is stored back into the field, so later calls return that same array and
     * toString afterwards prints [] instead of null.
     */
    public String[] getAccounts() {
        if (accounts == null) {
            accounts = new String[0];
        }
        return accounts;
    }

    public String[] getIdentities() {
        if (identities == null) {
            identities = new String[0];
        }
        return identities;
    }

    public void setAccounts(final String[] accounts) {
        this.accounts = accounts;

    }

    public void setIdentities(String[] identities) {
        this.identities = identities;
    }

    /**
     * Returns the first element other than "*": {"*", "A1"} gives "A1", {"*", "*"} gives "*", and
     * null or empty gives ""; a null element throws NullPointerException.
     */
    private String getFirstAccount(String[] accounts) {
        if (accounts == null || accounts.length == 0) {
            return "";
        }
        for (String account : accounts) {
            if (!account.equals("*")) {
                return account;
            }
        }
        return "*";
    }

    public void setSizes(String[] sizes) {
        this.sizes = sizes;

    }

    public String[] getSizes() {
        if (sizes == null) {
            sizes = new String[0];
        }
        return sizes;
    }

    @Override
    public String toString() {
        return "DepthData [serverOrderId=" + serverOrderId + ", party=" + party + ", size=" + size + ", price=" + price
                + ", accounts=" + Arrays.toString(accounts) + ", type=" + type + ", tiempo=" + time + ", identities="
                + Arrays.toString(identities) + ", sizes=" + Arrays.toString(sizes) + ", aggregated=" + aggregated
                + ", accountInformationAvailable=" + accountInformationAvailable
                + "]";
    }

    public boolean isAccountInformationAvailable() {
        return accountInformationAvailable;
    }

    public void setAggregated(Boolean isAggregated) {
        this.aggregated = isAggregated;
    }

    public boolean isAggregated() {
        return Boolean.TRUE.equals(aggregated);
    }

    public void setAccountInformationAvailable(boolean accountInformationAvailable) {
        this.accountInformationAvailable = accountInformationAvailable;
    }

}
