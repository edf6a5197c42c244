/*
 * Pairs a username with a list of removed accounts. getUsername overrides the GenericEvent method,
 * so callers holding a GenericEvent get the username passed to this constructor.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.events.GenericEvent;

import java.util.List;

public class UserAccountRemovedEvent extends GenericEvent {
    private String username;
    private List<Account> accounts;
    
    public UserAccountRemovedEvent(String username, List<Account> accounts) {
        this.username = username;
        this.accounts = accounts;
    }
    
    public List<Account> getAccounts() {
        return accounts;
    }

    @Override
    public String getUsername() {
        return username;
    }
}
