package com.norvidor.client.gui.lifecycle.procedures;

import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.gui.lifecycle.goals.OasisConfigureUIGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisLoginGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisStartExcelServicesGoal;
import com.norvidor.client.gui.lifecycle.goals.OasisStartGUIServicesGoal;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.goals.CheckMultipleLoginGoal;
import com.norvidor.client.lifecycle.goals.StartCoreServicesGoal;
import com.norvidor.client.lifecycle.goals.StartListeningServicesGoal;
import com.norvidor.client.lifecycle.goals.StartMemoryMonitorGoal;
import com.norvidor.client.lifecycle.goals.StartTimerGoal;
import com.norvidor.client.lifecycle.goals.UserConfigureGoal;

public class OasisConnectProcedure extends Procedure {

    /**
     * The same connection parameters feed both the user configuration and the login. Listening
     * services are added before the login attempt.
     */
    public OasisConnectProcedure( ConnectionParams connectionParams ) {

        // This step checks to see if this is the only login.
        add( new CheckMultipleLoginGoal() );

        // start the timer
        add( new StartTimerGoal() );

        // apply the user configuration
        add( new UserConfigureGoal( connectionParams ) );

        // Start listener services
        add( new StartListeningServicesGoal() );

        // Attempt to login.
        add( new OasisLoginGoal( connectionParams ) );

        // configure the UI
        add( new OasisConfigureUIGoal() );

        // start the gui services
        add( new OasisStartGUIServicesGoal() );

        // Starts the core services
        add( new StartCoreServicesGoal() );

        // Excel services are added after core services have been started.
        add( new OasisStartExcelServicesGoal() );
        
        // The memory monitor is started last; the disconnect procedure stops it first.
        add( new StartMemoryMonitorGoal() );
    }

}
