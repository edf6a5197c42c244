package com.norvidor.client.gui.lifecycle.procedures;

import com.norvidor.client.gui.lifecycle.goals.OasisGCGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisLoadPreferencesGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisLogoutGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisResetUIGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisStopGUIServicesGoal;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.goals.CleanEventRegistrationsGoal;
import com.norvidor.client.lifecycle.goals.CloseFixLogGoal;
import com.norvidor.client.lifecycle.goals.ResetConfigGoal;
import com.norvidor.client.lifecycle.goals.ResetConnectionManagerGoal;
import com.norvidor.client.lifecycle.goals.StopCoreServicesGoal;
import com.norvidor.client.lifecycle.goals.StopListeningServicesGoal;
import com.norvidor.client.lifecycle.goals.StopTimerGoal;

public class OasisCloseDisclaimerProcedure extends Procedure{
    
    /**
     * Logout comes before the connection manager reset and the service stops, while the connection
     * and services it may use are still up.
     */
    public OasisCloseDisclaimerProcedure () {
        // stop the timer
        add( new StopTimerGoal() );

        // clear out the event registrations: on this side (subscribers)
        // or the publishers (remote components).
        add( new CleanEventRegistrationsGoal() );

        // log out and disconnect
        add( new OasisLogoutGoal() );
        
        // close the fixlog
        add( new CloseFixLogGoal() );
        
        // reset the connection manager
        add( new ResetConnectionManagerGoal() );

        // calls stop to the gui services
        add( new OasisStopGUIServicesGoal() );
        
        // stops core services
        add( new StopCoreServicesGoal() );
        
        // stops the listening services
        add( new StopListeningServicesGoal() );
        
        // resets the configuration
        add( new ResetConfigGoal() );
        // Preferences are reloaded only after the configuration reset, so they are read against
        // the reset configuration.
        add( new OasisLoadPreferencesGoal() );
        
        // The UI is reset after preferences are reloaded, so it picks up those values.
        add( new OasisResetUIGoal() );
        
        // flush memory
        add( new OasisGCGoal() );

    }
}
