/*
 * Carries one order-book line: price, size as text, one account, an account list and an identity.
 * Fields are public and final, but the accounts array is kept as passed, so its elements stay
 * changeable through the caller's reference or getAccounts.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.arch.common.price.Price;

public class BookEntry {

    public final String size;
    public final Price price;
    public final String account;
    public final String[] accounts;
    public final String identity;

    public BookEntry(final Price price, final String size, final String account, final String[] accounts, final String identity) {
        this.size = size;
        this.price = price;
        this.account = account;
        this.accounts = accounts;
        this.identity = identity;
    }

    public String getSize() {
        return size;
    }

    public Price getPrice() {
        return price;
    }

    public String[] getAccounts() {
        return accounts;
    }

    public String getAccount() {

        return account;
    }

    public String getIdentity() {

        return identity;
    }
}
