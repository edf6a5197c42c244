/*
 * Records how a request reached this client; toString returns a fixed display name for each
 * constant.
 */
package com.norvidor.client.arch.quotes;

public enum RequestAction {
    SENT("Enviado"), 
    RECEIVED("Recibido"),
    NOTIFIED("Notificado");

    private final String displayName;

    private RequestAction(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
