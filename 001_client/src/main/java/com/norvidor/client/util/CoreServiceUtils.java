/*
 * Static helpers that fetch the current user, accounts, products, prices, orders, the server time
 * and named processing queues from services obtained through ServiceManager or the registries. The
 * methods handle failure in different ways. Some rewrap ServiceException as ApplicationException
 * and keep only its message; some log the error and return null, an empty string or an empty list;
 * and the decimal-place lookups fall back to fixed counts. No state is kept between calls, so each
 * call repeats the service lookup.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.orders.interfaces.OrderService;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;
import com.norvidor.client.util.fixmq.IQueue;
import com.norvidor.client.util.fixmq.ProcessingQueue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class that wraps commonly performed lookups on external cores.
 *
 */
public class CoreServiceUtils {
	private static final Log log = LogFactory.getLog(CoreServiceUtils.class);

	/**
	 * Get the current logged user from the userService.
	 * @return
	 */
	public static String getLoggedUser(){
		// When the user service cannot be obtained or fails, the error is logged and an empty
		// string is returned. Otherwise the result is the name of the user returned by
		// getCurrentUser.
		User loggedUser = null;
		try {
			UserService userSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
			loggedUser = userSrv.getCurrentUser();
		} catch (ServiceException e) {
			log.error(e, e);
			return "";
		}
		return loggedUser.getName();
	}

	public static Date getServerDate() {
		// The connection manager's server date is passed to the Date constructor, which reads it
		// as milliseconds since the epoch.
		return new Date(SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class).getServerDate());
	}

	public static IQueue getDirectQueue() {
		// Each of the three queue getters looks up a ProcessingQueue registered under a fixed
		// name. Only the name differs between them.
		return OasisRegistry.instance().get(ProcessingQueue.class, "DIRECT");
	}

	public static IQueue getParkUrgent() {
		return OasisRegistry.instance().get(ProcessingQueue.class, "PARK-URGENT");
	}

	public static IQueue getParkNormal() {
		return OasisRegistry.instance().get(ProcessingQueue.class, "PARK-NORMAL");
	}

	/**
	 * @param accId
	 * @return
	 * @throws ApplicationException
	 * @throws NoSuchAccountException 
	 */
	public static Account getAccountById(String accId) throws ApplicationException, NoSuchAccountException {
		try {
			UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			return accountService.getAccountByID(accId);
		} catch (ServiceException e) {
			// Only the message is carried into the ApplicationException. The original exception is
			// not attached as its cause.
			throw new ApplicationException(e.getMessage());
		}
	}

	/**
	 * @param accId
	 * @return
	 * @throws ApplicationException
	 * @throws NoSuchAccountException 
	 */
	public static String getAccountNameById(String accId) throws ApplicationException, NoSuchAccountException {
		try {
			UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			// Resolves the account the same way getAccountById does, then returns only its name.
			return accountService.getAccountByID(accId).getName();
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	/**
	 * @return
	 * @throws ApplicationException
	 */
	public static List<Account> getAllAccounts() throws ApplicationException {
		// getAllAccounts rethrows failures as ApplicationException, while getAccounts below logs
		// them instead.
		try {
			UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			return accountService.getAllAvailableAccountsList();
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}
	
	/**
	 * Unlike getAllAccounts, a failure here is logged and answered with an immutable empty list,
	 * so callers get a list rather than an exception.
	 */
	public static List<Account> getAccounts() {
		try {
			UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			return accountService.getAllAvailableAccountsList();
		} catch (ServiceException e) {
            log.error("",e);
			return Collections.emptyList();
		}
	}

	/**
	 * @param pId
	 * @return
	 */
	public static BigDecimal getContractMultiplier(String pId) {
		// Stays null, and is returned as null, when the product service is unavailable or no
		// product matches pId. Both failures are only logged.
		BigDecimal contMult = null;
		try {
			ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
			IProduct prod = pService.getProduct(pId);
			contMult = prod.getPointValueMultiplier();
		} catch (UnAvailableServiceException e) {
			log.error(e, e);
		} catch (NoSuchProductException e) {
			log.error(e, e);
		}
		return contMult;
	}

	/**
	 * @param pCode
	 * @return
	 */
	public static Price getLastPrice(String pCode) {
		// Follows the same pattern as getContractMultiplier: null for an unavailable service or an
		// unknown product, with the error logged.
		Price lasPrice = null;

		try {
			ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
			IProduct prod = pService.getProduct(pCode);
			lasPrice = prod.getLastPrice();
		} catch (UnAvailableServiceException e) {
            log.error("",e);
		} catch (NoSuchProductException e) {
            log.error("",e);
		}

		return lasPrice;
	}

	/**
	 * @param pCode
	 * @return
	 */
	public static Price getSettlementPrice(String pCode) {
		// The settlement price lookup uses the same null-on-failure pattern.
		Price settlementPrice = null;
		try {
			ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
			IProduct prod = pService.getProduct(pCode);
			settlementPrice = prod.getSettlementPrice();
		} catch (UnAvailableServiceException e) {
			log.error(e, e);
		} catch (NoSuchProductException e) {
			log.error(e, e);
		}
		return settlementPrice;
	}

	/**
	 * @param pid
	 * @return
	 */
	public static int getCantidadDecimalesPrice(String pid){
		try {
			ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
			IProduct prod = pService.getProduct(pid);
			return prod.getPriceDecimalPlaces();
		} catch (NoSuchProductException | UnAvailableServiceException e) {
			// Falls back to 4 price decimals, without logging, when the product or the service
			// cannot be found.
			return 4;
		}
	}

	/**
	 * @param pid
	 * @return
	 */
	public static int getCantidadDecimalesSize(String pid){
		try {
			ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
			IProduct prod = pService.getProduct(pid);
			return prod.getSizeDecimalPlaces();
		} catch (NoSuchProductException | UnAvailableServiceException e) {
			// Falls back to 0 size decimals on the same failures.
			return 0;
		}
	}
	
	/**
	 * @param prodId
	 * @return
	 * @throws ApplicationException
	 */
	public static IProduct getProductById(String prodId) throws ApplicationException {
		try {
			ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
			return pService.getProduct(prodId);
		} catch (ServiceException e) {
			// Service failures come out here as ApplicationException, not as null the way they do
			// in the price lookups.
			throw new ApplicationException(e.getMessage());
		}
	}

	/**
	 * @param orderID
	 * @return
	 * @throws ApplicationException
	 */
	public static TradeOrder getOrderById(String orderID) throws ApplicationException {
		try {
			OrderService oService = ServiceManager.getInstance().getService(OrderManager.class);
			// Looks the order up by its client order id through the order service.
			return oService.getOrderByClOrdId(orderID);
		} catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}
}
