package com.norvidor.client.gui.lifecycle.procedures;

import com.norvidor.client.gui.lifecycle.goals.OasisCloseUIGoal;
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
import com.norvidor.client.lifecycle.goals.StopMemoryMonitorGoal;
import com.norvidor.client.lifecycle.goals.StopTimerGoal;

public class OasisDisconnectProcedureBase extends Procedure {

    /**
     * forced controls two things: the flag passed to the UI close, and whether a logout step is
     * added at all.
     */
    public OasisDisconnectProcedureBase( boolean forced ) {
        
        // The memory monitor is stopped before anything else, the reverse of the connect
        // procedure, where it is started last.
        add( new StopMemoryMonitorGoal() );
        
        add( new StopTimerGoal() );

        // clear out the event registrations: on this side (subscribers)
        // or the publishers (remote components).
        add( new CleanEventRegistrationsGoal() );

        // close the UI
        add( new OasisCloseUIGoal( forced ) );
        
        // log out, unless the disconnect was forced
        if( !forced )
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
        // Preferences are reloaded after the configuration reset, and the UI reset follows so it
        // sees them.
        add( new OasisLoadPreferencesGoal() );
        
        add( new OasisResetUIGoal() );
        
        // flush memory
        add( new OasisGCGoal() );
    }
}
