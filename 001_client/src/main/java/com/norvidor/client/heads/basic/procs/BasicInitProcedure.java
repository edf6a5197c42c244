package com.norvidor.client.heads.basic.procs;

import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.goals.InitGoal;

/**
 * Procedure executed at the beginning of the client. It must be called when the client software is launched and before the login process.
 *
 */
public class BasicInitProcedure extends Procedure {
    /**
     * The procedure succeeds exactly when its single init goal succeeds.
     */
    public BasicInitProcedure() {
        add(new InitGoal());
    }
}
