/*
 * Builds the shared disconnect sequence, run in this order: clear event registrations, log out,
 * CloseFixLogGoal, reset the connection manager, stop core services and reset configuration. The
 * forced variant passes true and skips only the logout goal. Because a failed goal aborts the
 * procedure, a failing step leaves every later reset unrun.
 */
package com.norvidor.client.heads.basic.procs;

import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.goals.CleanEventRegistrationsGoal;
import com.norvidor.client.lifecycle.goals.CloseFixLogGoal;
import com.norvidor.client.lifecycle.goals.ResetConfigGoal;
import com.norvidor.client.lifecycle.goals.ResetConnectionManagerGoal;
import com.norvidor.client.lifecycle.goals.StopCoreServicesGoal;
import com.norvidor.client.lifecycle.goals.basic.BasicLogoutGoal;

/**
 * Procedure executed when a manual or forced disconnection is needed.
 *
 */
public class BasicDisconnectProcedureBase extends Procedure {
    public BasicDisconnectProcedureBase(boolean forceDisconnection) {
        add(new CleanEventRegistrationsGoal());

        // Not logging out if this is a forced disconnection.
        if (!forceDisconnection) {
            add(new BasicLogoutGoal());
        }

        add(new CloseFixLogGoal());
        add(new ResetConnectionManagerGoal());
        add(new StopCoreServicesGoal());
        add(new ResetConfigGoal());
    }
}
