/*
 * Declares a service under a fixed name with one operation that accepts an AbstractLogRecord to be
 * logged.
 */
package com.norvidor.client.services.log.interfaces;

import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.services.log.records.AbstractLogRecord;

public interface LogService extends Service {

	public static final String SERVICE_NAME = "LogService";

	public void logEventFrom(AbstractLogRecord event);

}
