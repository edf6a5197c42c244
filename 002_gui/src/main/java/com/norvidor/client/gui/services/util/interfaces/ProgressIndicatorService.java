/*
 * Service contract that accepts progress messages through addMessage; SERVICE_NAME holds the
 * interface's simple class name.
 */
package com.norvidor.client.gui.services.util.interfaces;

import com.norvidor.client.arch.services.interfaces.Service;

public interface ProgressIndicatorService extends Service {
	void addMessage(String msg);

	public static final String SERVICE_NAME = ProgressIndicatorService.class.getSimpleName();
}
