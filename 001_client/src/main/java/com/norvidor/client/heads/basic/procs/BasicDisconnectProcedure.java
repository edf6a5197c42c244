package com.norvidor.client.heads.basic.procs;

/**
 *
 * Procedure executed when a manual disconnection is requested.
 *
 */
public class BasicDisconnectProcedure extends BasicDisconnectProcedureBase {
    /**
     * Passes false so the logout goal is part of the sequence.
     */
    public BasicDisconnectProcedure() {
        super(false);
    }
}
