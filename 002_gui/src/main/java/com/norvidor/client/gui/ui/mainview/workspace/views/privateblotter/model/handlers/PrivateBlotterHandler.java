/*
 * Base class for the private blotter event handlers. Subclass constructors set the shared model,
 * and the helpers here answer whether an account or an order belongs to the logged user, format
 * side labels and clock times, and cast orders to SimpleOrder.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.mainview.view.ClockLbl;
import com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.model.PrivateBlotterModel;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.CoreServiceUtils;

import java.sql.Time;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PrivateBlotterHandler extends GenericEventHandler {

	/**
	 * Created per instance under the runtime class name; a subclass that declares its own log
	 * field hides this one.
	 */
	protected Log log = LogFactory.getLog(this.getClass());
	
	protected PrivateBlotterModel model;
	
	/**
	 * True only when the service returns a non-null account. Every exception, including
	 * NoSuchAccountException, gives false, so a service failure looks the same as a foreign
	 * account.
	 */
	protected boolean isOwnAccount(String accountId){
		
		try {
			UserAccountsManager accSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
			
			Account account = accSrv.getAccountByID(accountId);
			
			return account != null;
			
		} catch (NoSuchAccountException e){
			return false;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	
	/**
	 * Compares the user from CoreServiceUtils with the order's originating user; a null
	 * originating user gives false.
	 */
	protected boolean isTheOrderEmisor(TradeOrder order) {
		String me = CoreServiceUtils.getLoggedUser();
		if (me.equals(order.getOriginatingUser()))
			return true;
		return false;
	}
	
	
	/**
	 * Compares against the model's logged user, not CoreServiceUtils, and a null or empty user
	 * name is never own.
	 */
	protected boolean isOwnAction(String user){
		if (user != null && !user.isEmpty() && user.equals(model.getLoggedUser()))
			return true;
		return false;
	}
	
	protected boolean isOwnAction(TradeOrder order){
		return isOwnAction(order.getUserName());
	}
	
	/**
	 * On a ServiceException the account id itself is returned as the name.
	 */
	protected String getAccountName(String accountId){
		String name;
		
		try {
			UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			Account account = accountService.getAccountByID(accountId);
			name = account.getName();
		} catch (ServiceException e) {
			log.info("Account name not found for account id " + accountId);
			name = accountId; 
		}
		
		return name;
	}
	
	/**
	 * Only the exact string "BUY" maps to "BID"; every other action name, whatever its case, maps
	 * to "OFFER".
	 */
	protected String getSideString(String actionName){
		return (actionName.equals("BUY")) ? "BID" : "OFFER"; 
	}

	protected String getTimeString() {
		return new Time(ClockLbl.getInstance().getDate().getTime()).toString();
	}
	
	/**
	 * Unchecked cast; an order of another type throws ClassCastException.
	 */
	protected SimpleOrder simpleOrder(TradeOrder to){
		return (SimpleOrder) to;
	}

}
