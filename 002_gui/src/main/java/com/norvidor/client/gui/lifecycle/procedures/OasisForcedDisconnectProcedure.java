package com.norvidor.client.gui.lifecycle.procedures;

/**
 * A forced disconnect; the logout step is skipped.
 */
public class OasisForcedDisconnectProcedure extends OasisDisconnectProcedureBase {

    public OasisForcedDisconnectProcedure( ) {
        // Forced: no logout step is added, and the UI close receives true.
        super( true );
    }
}
