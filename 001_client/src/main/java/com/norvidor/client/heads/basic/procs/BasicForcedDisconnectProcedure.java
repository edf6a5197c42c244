package com.norvidor.client.heads.basic.procs;

/**
 *
 * Procedure executed when an <b>unmanaged</b> disconnection is detected in the infrastructure.
 *
 */
public class BasicForcedDisconnectProcedure extends BasicDisconnectProcedureBase {
    /**
     * Passes true, which leaves the logout goal out of the sequence.
     */
    public BasicForcedDisconnectProcedure() {
        super(true);
    }
}
