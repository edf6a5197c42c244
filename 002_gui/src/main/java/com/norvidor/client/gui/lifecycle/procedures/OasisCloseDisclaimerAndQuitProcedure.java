/*
 * Runs the inherited close-disclaimer goals, then adds a quit-UI goal as the final step.
 */
package com.norvidor.client.gui.lifecycle.procedures;

import com.norvidor.client.gui.lifecycle.goals.OasisQuitUIGoal;

public class OasisCloseDisclaimerAndQuitProcedure extends OasisCloseDisclaimerProcedure {

    public OasisCloseDisclaimerAndQuitProcedure() {
        add(new OasisQuitUIGoal());
    }

}
