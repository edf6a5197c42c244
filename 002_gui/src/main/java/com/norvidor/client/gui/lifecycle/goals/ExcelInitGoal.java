package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.gui.configurators.ExcelAbstractFactory;
import com.norvidor.client.lifecycle.ClientMainline;
import com.norvidor.client.lifecycle.Goal;

/**
 * Goal to set the registered Excel factory and load the native DLL.
 */
public class ExcelInitGoal extends Goal {
	public void exec() {
		// The factory registered in OasisApplicationSetup.apply() is installed before the DLL is
		// loaded.
		ExcelAbstractFactory.setInstance(OasisRegistry.instance().get(ExcelAbstractFactory.class));
		ClientMainline.instance().loadDll();
        markAsFinished();
	}
}
