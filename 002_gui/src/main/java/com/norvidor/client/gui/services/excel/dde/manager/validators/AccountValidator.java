/*
 * Validates the account part of an Excel command expression. It takes the text after the first
 * "<>" and maps it from spreadsheet naming to application naming with the shared
 * ProductNameConverter. It then looks the account up in UserAccountsManager and stores the Account
 * in the caller's map under "account". An unknown account becomes InvalidCommandException, and any
 * other service failure becomes StopServicesException.
 */
package com.norvidor.client.gui.services.excel.dde.manager.validators;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.excel.dde.exceptions.InvalidCommandException;
import com.norvidor.client.gui.services.excel.dde.exceptions.StopServicesException;
import com.norvidor.client.gui.services.excel.outside.helpers.ProductNameConverter;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.Map;

public class AccountValidator implements ExcelCommandValidator{
	
	public static final String TYPE = "account";
	/**
	 * Map owned by the caller; validate writes its result into it rather than returning it.
	 */
	private Map<String,Object> args;
	public AccountValidator(Map<String,Object> args) {
		this.args = args;
	}
	
	public void validate(String exp) throws InvalidCommandException,StopServicesException{
		// Points just past the first "<>". If the marker is absent, indexOf gives -1, so idx is 1
		// and only the first character is dropped.
		int idx = exp.indexOf("<>") + "<>".length();
		String accountString = exp.substring(idx);
		ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
		accountString = prodNameConverter.convertProductNameFromExcelToApp(accountString);
		try {
			UserAccountsManager accService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			Account account = accService.getAccountByID(accountString);
			args.put("account", account); //$NON-NLS-1$
		} catch (NoSuchAccountException e) {
			throw new InvalidCommandException("Error en expresión: "+exp);
		} catch (ServiceException e) {
			throw new StopServicesException("El servicio AccountService no está disponible");
		}
	}

}
