/*
 * Declares the query operations: on-demand requests for a product's trade history, for trades by
 * account or by user filtered by product code and operation type, and for an account's positions.
 */
package com.norvidor.client.services.queries.interfaces;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.interfaces.Service;

public interface QueryService extends Service {

	String SERVICE_NAME = "QueryService";
	
	void sendRequestForTradesFor(String selectedProduct, String id) throws ServiceException;

	//trade by accounts query ondemand opearations
	void sendRequestForTradesByAccount(String accountID, String rID, String prodCode, OperationType opType) throws ServiceException;

	//trade by user query ondemand operations
	void sendRequestForTradesByUser(String userID, String rID, String prodCode, OperationType opType) throws ServiceException;
	
	/**
	 * Declares no checked exception, unlike the other three requests.
	 */
	void sendPositionRequestFor(Account account);

}
