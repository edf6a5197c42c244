/*
 * Declares a Service, named by the constant BlotterService, that returns the blotter item details
 * it holds.
 */
package com.norvidor.client.services.blotter.interfaces;

import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;

import java.util.List;

public interface BlotterService extends Service {
	public static final String SERVICE_NAME = "BlotterService";

	List<BlotterItemDetails> getBlotters();

}
