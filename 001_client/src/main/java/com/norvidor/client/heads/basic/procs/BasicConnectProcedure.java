/*
 * Connect procedure that runs four goals in order: user configuration from the connection
 * parameters, starting listening services, login, then core services. Procedure stops at the first
 * failed goal, so a failed login leaves core services unstarted.
 */
package com.norvidor.client.heads.basic.procs;

import com.norvidor.client.connection.ConnectionParams;
import com.norvidor.client.lifecycle.Procedure;
import com.norvidor.client.lifecycle.goals.StartCoreServicesGoal;
import com.norvidor.client.lifecycle.goals.StartListeningServicesGoal;
import com.norvidor.client.lifecycle.goals.UserConfigureGoal;
import com.norvidor.client.lifecycle.goals.basic.BasicLoginGoal;

public class BasicConnectProcedure extends Procedure {
    public BasicConnectProcedure(ConnectionParams connectionParams) {
        add(new UserConfigureGoal(connectionParams));
        add(new StartListeningServicesGoal());
        add(new BasicLoginGoal(connectionParams));
        add(new StartCoreServicesGoal());
    }
}
