package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.lifecycle.Goal;
import com.norvidor.client.preferences.DecimalPlacesFactory;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.ConnectionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Procedural Layer: Goal that execute the specifics points in order to target the initialization process
 */
public class InitGoal extends Goal {
    
    
    // ===============
    // Static Members
    // ===============

    private static final Log log = LogFactory.getLog(InitGoal.class);
    
    
	// ===============
	// Goal Interface
	// ===============

	@Override
	public void exec() {

        // Specify the connection line name to use
		ConnectionLineManager.instance().loadConnectionLineConfig(ClientMainline.instance().getCliArgs().get(2));

		//configura el modo de market data si existe el argumento
		if(ClientMainline.instance().getCliArgs().size() > 3)
		{
			// Runs only with a fourth argument; Boolean.parseBoolean treats anything but a
			// case-insensitive "true" as false, so "yes" turns it off.
			ConnectionManager.setSeparateMarketData(Boolean.parseBoolean(ClientMainline.instance().getCliArgs().get(3)));
		}
		
        // set the Decimal Places Factory
        DecimalPlacesFactory.setInstance(OasisRegistry.instance().get(DecimalPlacesFactory.class));

        loadLanguage();

        applyProxySettings();

        markAsFinished();

	}

    private void loadLanguage() {
        // Only the Lang singleton is obtained here; ResetConfigGoal calls loadLanguage()
        // explicitly when it needs a reload.
        Lang.instance();
    }

    private void applyProxySettings() {
    }

}
