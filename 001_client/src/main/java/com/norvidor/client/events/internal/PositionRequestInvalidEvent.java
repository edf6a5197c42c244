/*
 * Holds an account id and a message for an invalid position request; both are set once in the
 * constructor and exposed only through getters.
 */
package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;

public class PositionRequestInvalidEvent extends GenericEvent {

    private String accountID;
    private String msg;

    public PositionRequestInvalidEvent(String accountID, String msg) {
        this.accountID = accountID;
        this.msg = msg;

    }

    public String getAccountId() {
        return accountID;
    }

    public String getMsg() {
        return msg;
    }

}
