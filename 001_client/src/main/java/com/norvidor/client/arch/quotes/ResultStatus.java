/*
 * Status of a quote result, held apart from the request status; toString returns a fixed display
 * name.
 */
package com.norvidor.client.arch.quotes;

public enum ResultStatus {
    ACTIVE("Cotizado"), 
    ACTIONED("Aceptado"),
    PASSED("Declinado"),
    EXPIRED("Expirado");

    private final String displayName;

    private ResultStatus(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
