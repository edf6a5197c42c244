/*
 * Service interface that adds only a name constant to Service.
 */
package com.norvidor.client.services.startup.interfaces;

import com.norvidor.client.arch.services.interfaces.Service;

public interface AppStartupService extends Service {
	
	public static final String SERVICE_NAME = "AppStartupService";

}
