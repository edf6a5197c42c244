package com.norvidor.client.gui.lifecycle.procedures;

import com.norvidor.client.gui.lifecycle.goals.ExcelInitGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisInitUIGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisVersionUpdateGoal;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.goals.EnableStartupLogGoal;
import com.norvidor.client.lifecycle.goals.InitGoal;

public class OasisInitProcedure extends Procedure {

    /**
     * The version update is added last, after the UI is initialized, because it may show Swing
     * dialogs and reload the language.
     */
    public OasisInitProcedure() {

        // Enable the startup log before the other steps.
        add(new EnableStartupLogGoal());

        // general initialization
        add(new InitGoal());

        //Initialize Excel Service
        add(new ExcelInitGoal());

        //Initialize UI
        add(new OasisInitUIGoal());

        //Update schedule
        add(new OasisVersionUpdateGoal());
    }
}
