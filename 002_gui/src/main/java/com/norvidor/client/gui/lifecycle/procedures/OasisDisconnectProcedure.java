/*
 * Passes false to the base, so the goal sequence includes the logout step.
 */
package com.norvidor.client.gui.lifecycle.procedures;

/**
 * A regular, non-forced disconnect.
 */
public class OasisDisconnectProcedure extends OasisDisconnectProcedureBase {

    public OasisDisconnectProcedure( ) {
        super( false );
    }
}
