/*
 * Declares the service, registered as RFQService, that sends RFQData as an RFQ, a cotization or a
 * discard for a given user and account; each call can fail with ServiceException.
 */
package com.norvidor.client.services.rfq.interfaces;

import com.norvidor.client.arch.common.RFQData;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.interfaces.Service;

public interface RFQService extends Service {

	public static final String SERVICE_NAME = "RFQService";

	public void sendRFQ(RFQData r, String fromUser, String accountId) throws ServiceException;
	public void sendCotization(RFQData r, String fromUser, String accountId) throws ServiceException;
	public void sendDiscard(RFQData r, String fromUser, String accountId) throws ServiceException;
	
}
