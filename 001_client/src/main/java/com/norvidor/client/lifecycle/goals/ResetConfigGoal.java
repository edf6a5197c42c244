package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.common.contractTypes.ContractTypeHelper;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;

/**
 * Procedural Layer: Re-Initialize the configurations of the Client as in the goal
 * {@link InitGoal}.
 */
public class ResetConfigGoal extends Goal {

    /* (non-Javadoc)
     * @see com.norvidor.client.lifecycle.Goal#exec()
     */
    public void exec() {
        // Captured before cleanAll wipes the singletons, then restored after the line config is
        // reloaded from the third command-line argument.
        String previouslySelectedConnection = ConnectionLineManager.instance().getConnectionLineName();

        // Clean All Singleton Instances
        SingletonRegistry.cleanAll();

        // Specify the connection line name to use
	    ConnectionLineManager.instance().loadConnectionLineConfig(ClientMainline.instance().getCliArgs().get(2));
	    
	    // Reapplies the earlier selection over the default loaded just above.
	    ConnectionLineManager.instance().changeConnectionLine(previouslySelectedConnection);
	    // Reload Language
        Lang.instance().loadLanguage();
        
        //reload contract types
        ContractTypeHelper.reload();

        markAsFinished();
    }
}
