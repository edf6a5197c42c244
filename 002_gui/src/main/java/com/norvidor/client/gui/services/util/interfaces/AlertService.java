/*
 * Marker service type that adds no methods of its own to Service.
 */
package com.norvidor.client.gui.services.util.interfaces;

import com.norvidor.client.arch.services.interfaces.Service;

public interface AlertService  extends Service {
}
