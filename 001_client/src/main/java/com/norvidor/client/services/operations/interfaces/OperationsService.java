/*
 * Service contract for asking the server to cancel a trade, given as a pair of legs. A flag marks
 * the cancel as forced, and failures come back as ServiceException.
 */
package com.norvidor.client.services.operations.interfaces;

import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.util.Pair;

public interface OperationsService extends Service {
	
	public static final String SERVICE_NAME = "OperationsService";

	public void sendCancelRequest(Pair<AvailableTrade> tradeLegs, boolean forced) throws ServiceException;

}
