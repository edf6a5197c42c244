/*
 * Contract for the two account calls made for a user, each failing with its own checked exception;
 * RestAccountService fulfils it by posting JSON to account endpoints.
 */
package com.norvidor.client.webservices.interfaces;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.services.connection.manager.AccountCreationException;
import com.norvidor.client.services.connection.manager.AccountUpdateException;
import com.norvidor.client.webservices.dto.AccountOnDemandDTO;

public interface OasisAccountService {
	AccountOnDemandDTO createAccount(User user, String cuit, String mervalAccount, boolean ownership) throws AccountCreationException;
	Boolean addAccountAlias(User user,String accountId, String mervalId) throws AccountUpdateException;
}
