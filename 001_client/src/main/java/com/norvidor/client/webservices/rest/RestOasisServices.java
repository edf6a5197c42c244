/*
 * Implements OasisWebServices as a thin facade: every method hands its arguments unchanged to one
 * of four REST helpers and returns that helper's result, and checked exceptions pass straight
 * through. User, account and report calls first log the method name at info level, while the
 * external-market and disclaimer calls do not. The helpers are built once in the constructor and
 * kept for the life of the facade, so no call needs any setup first.
 */
package com.norvidor.client.webservices.rest;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.services.connection.manager.AccountCreationException;
import com.norvidor.client.services.connection.manager.AccountUpdateException;
import com.norvidor.client.webservices.ExternalMarketsException;
import com.norvidor.client.webservices.ReportException;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.dto.AccountOnDemandDTO;
import com.norvidor.client.webservices.dto.SummaryDayReportDTO;
import com.norvidor.client.webservices.dto.TradeReportDTO;
import com.norvidor.client.webservices.dto.TradesDTO;
import com.norvidor.client.webservices.interfaces.OasisWebServices;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestOasisServices implements OasisWebServices {

	/**
	 * Named from getClass(), so a subclass logs under its own class name rather than this one.
	 */
	private final Log log = LogFactory.getLog(getClass());
	
	/**
	 * There is one helper per area, and each is the only target for its group of methods; none is
	 * replaced after construction.
	 */
	private RestUserService restUserService;
	private RestAccountService restAccountService; 
	private RestReportService restReportService;
	private RestExternalMarketsService restExternalMarketsService;
	
	/**
	 * Each helper is created with its no-argument constructor, so none has a test URL set, and
	 * each resolves its endpoint through its own getBaseURL on every request.
	 */
	public RestOasisServices() {
		restUserService = new RestUserService();
		restAccountService = new RestAccountService();
		restReportService = new RestReportService();
		restExternalMarketsService = new RestExternalMarketsService();
	}
	
	@Override
	public void changePassword(User user, String newPassword) throws WSException {
		log.info("changePassword()");
		restUserService.changePassword(user, newPassword);
	}
	
	@Override	
	public void checkDayToExpiration(User user)throws WSException{		
		log.info("checkDayToExpiration()");
		restUserService.checkDayToExpiration(user);
	}
	
	/**
	 * Nothing is returned here, so whatever the user service does with the fetched permissions
	 * happens inside that call.
	 */
	@Override
	public void getUserPermissions(User user) throws WSException {
		log.info("getUserPermissions()");
		restUserService.getUserPermissions(user);
	}	
	
	@Override
	public String getRejectedLoginReason(User user) throws WSException {
		log.info("getRejectedLoginReason()");
		return restUserService.getRejectedLoginReason(user);		
	}
	
	/**
	 * The ownership flag and both identifiers go through as given and are not checked here.
	 */
	@Override
	public AccountOnDemandDTO createAccount(User user, String cuit, String mervalAccount, boolean ownership) throws AccountCreationException {
		log.info("createAccount()");		
		return restAccountService.createAccount(user, cuit, mervalAccount, ownership);
	}
	
	@Override
	public Boolean addAccountAlias(User user, String accountId, String mervalId) throws AccountUpdateException {
		log.info("addAccountAlias()");
		return restAccountService.addAccountAlias(user, accountId, mervalId);
	}
	
	@Override
	public SummaryDayReportDTO getSummaryDayReport(User user) throws ReportException {
		log.info("getSummaryDayReport()");
		return restReportService.getSummaryDayReport(user);
	}

	/**
	 * The filter map is passed as is, and the report service turns it into the JSON body of a
	 * POST.
	 */
	@Override
	public TradeReportDTO getTradeReport(User user, Map<String, List<Map<String, String>>> filters) throws ReportException {
		log.info("getTradeReport()");
		return restReportService.getTradeReport(user, filters);
	}
	
	/**
	 * From here to the end, calls are not logged at this level, so only the helpers' own logging
	 * shows them.
	 */
	@Override
	public List<String> getSampleMarkets(User user) throws ExternalMarketsException {
		return restExternalMarketsService.getSampleMarkets(user);
	}

	@Override
	public List<String> getExternalMarkets(User user) throws ExternalMarketsException {
		return restExternalMarketsService.getExternalMarkets(user);
	}

	@Override
	public List<String> getExternalMarketsFrom(User user, Date date) throws ExternalMarketsException {
		return restExternalMarketsService.getExternalMarketsFrom(user, date);
	}

	@Override
	public List<String> getProducts(User user, String market) throws ExternalMarketsException {
		return restExternalMarketsService.getProducts(user, market);
	}

	@Override
	public List<String> getProductsFrom(User user, String market, Date date) throws ExternalMarketsException {
		return restExternalMarketsService.getProductsFrom(user, market, date);
	}

	@Override
	public List<String> getContracts(User user, String market) throws ExternalMarketsException {
		return restExternalMarketsService.getContracts(user, market);
	}

	@Override
	public List<String> getContractsFrom(User user, String market, Date date) throws ExternalMarketsException {
		return restExternalMarketsService.getContractsFrom(user, market, date);
	}

	@Override
	public TradesDTO getTrades(User user, String market, String product) throws ExternalMarketsException {
		return restExternalMarketsService.getTrades(user, market, product);
	}

	@Override
	public TradesDTO getTradesFrom(User user, String market, String product, Date date) throws ExternalMarketsException {
		return restExternalMarketsService.getTradesFrom(user, market, product, date);
	}
	
	/**
	 * The disclaimer calls take a plain username and password instead of a User.
	 */
	@Override
	public boolean getDisclaimerStatus(String username, String password) throws WSException {
		return restUserService.getDisclaimerStatus(username, password);
	}
	
	@Override
	public void acceptDisclaimer(String username, String password, String version, boolean accepted) throws WSException {
		restUserService.acceptDisclaimer(username, password, version, accepted);
	}
	
}
