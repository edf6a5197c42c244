/*
 * Specializes ConnectionManager for the order routing FIX session. It supplies an
 * OrderRoutingFixConnector, adds subscriptions and handlers for market status and trading session
 * phase events on top of the parent's setup, and answers the ConnectionQueryInterface report and
 * external market queries plus two account operations. Each query or account call forwards
 * straight to getWebServices(), passing getLoggedUser() as the first argument. Apart from its
 * logger the class keeps no state of its own, so its results depend entirely on the parent's web
 * services and logged user.
 */
package com.norvidor.client.services.connection.manager;

import com.norvidor.client.arch.eventing.EventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.communications.fix.FixConnector;
import com.norvidor.client.communications.fix.FixException;
import com.norvidor.client.communications.fix.OrderRoutingFixConnector;
import com.norvidor.client.configuration.configurators.interfaces.ConnectionQueryInterface;
import com.norvidor.client.events.internal.MarketStatusEvent;
import com.norvidor.client.events.internal.TradingSessionPhaseEvent;
import com.norvidor.client.services.connection.handlers.FastTradingSessionPhaseEventHandler;
import com.norvidor.client.services.connection.handlers.MarketStatusUpdateEventHandler;
import com.norvidor.client.webservices.ExternalMarketsException;
import com.norvidor.client.webservices.ReportException;
import com.norvidor.client.webservices.dto.AccountOnDemandDTO;
import com.norvidor.client.webservices.dto.SummaryDayReportDTO;
import com.norvidor.client.webservices.dto.TradeReportDTO;
import com.norvidor.client.webservices.dto.TradesDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderRoutingConnectionManager extends ConnectionManager implements ConnectionQueryInterface {

    private final Log log = LogFactory.getLog(OrderRoutingConnectionManager.class);

    @Override
    public Log getLog() {
        return log;
    }

    /**
     * The parent's setup runs first, so the subscriptions and handlers added below come on top of
     * those the base class registers.
     */
    @Override
    protected void initSubscriptionsAndHandlers() {
        super.initSubscriptionsAndHandlers();

        // Each event class is subscribed with this manager as listener and paired with a handler
        // registered under the same class in the handlers manager.
        try {
            // Subscribe for MarketStatusEvent
            EventService.getInstance().subscribe(MarketStatusEvent.class, this);
            // Subscribe for TradingSessionPhaseEvent
            EventService.getInstance().subscribe(TradingSessionPhaseEvent.class, this);

            // Add handler for MarketStatusEvent
            getHandlersManagers().addHandlerFor(new MarketStatusUpdateEventHandler(), MarketStatusEvent.class);
            // Add handler for TradingSessionPhaseEvent
            getHandlersManagers().addHandlerFor(new FastTradingSessionPhaseEventHandler(), TradingSessionPhaseEvent.class);
        } catch (InvalidEventTypeException e) {
            // If subscribe rejects an event type, the rest of the try block is skipped, so later
            // subscriptions and both handlers may stay unregistered; the error is only logged with
            // an empty message and setup carries on.
            getLog().error("",e);
        }
    }

    /**
     * This and each query below pass the logged user plus the caller's arguments unchanged to the
     * web services and return their result or exception as is.
     */
    @Override
    public SummaryDayReportDTO getSummaryDayReport() throws ReportException {
        return getWebServices().getSummaryDayReport(getLoggedUser());
    }

    @Override
    public TradeReportDTO getTradeReport(Map<String, List<Map<String, String>>> filters) throws ReportException {
        return getWebServices().getTradeReport(getLoggedUser(), filters);
    }

    @Override
    public List<String> getExternalMarkets() throws ExternalMarketsException {
        return getWebServices().getExternalMarkets(getLoggedUser());
    }

    @Override
    public List<String> getExternalMarketsFrom(Date since) throws ExternalMarketsException {
        return getWebServices().getExternalMarketsFrom(getLoggedUser(), since);
    }

    @Override
    public List<String> getProducts(String market) throws ExternalMarketsException {
        return getWebServices().getProducts(getLoggedUser(), market);
    }

    @Override
    public List<String> getProductsFrom(String market, Date since) throws ExternalMarketsException {
        return getWebServices().getProductsFrom(getLoggedUser(), market, since);
    }

    @Override
    public TradesDTO getTrades(String market, String productSymbol) throws ExternalMarketsException {
        return getWebServices().getTrades(getLoggedUser(), market, productSymbol);
    }

    @Override
    public TradesDTO getTradesFrom(String market, String productSymbol, Date lastUpdated) throws ExternalMarketsException {
        return getWebServices().getTradesFrom(getLoggedUser(), market, productSymbol, lastUpdated);
    }

    @Override
    public List<String> getContracts(String market) throws ExternalMarketsException {
        return getWebServices().getContracts(getLoggedUser(), market);
    }

    @Override
    public List<String> getContractsFrom(String market, Date since) throws ExternalMarketsException {
        return getWebServices().getContractsFrom(getLoggedUser(), market, since);
    }
    
	/**
	 * Forwards the client ID, alternate ID and ownership flag with the logged user and returns the
	 * web services' DTO unchanged.
	 */
	public AccountOnDemandDTO createAccount(String clientID, String alternateAccountID,
			boolean accountIsCustomerOwned)
			throws AccountCreationException {

		return getWebServices().createAccount(getLoggedUser(), clientID, alternateAccountID,
				accountIsCustomerOwned);

	}
	
	/**
	 * Returns the web services' Boolean result as is.
	 */
	public Boolean addAccountAlias(String clientAccountID, String alternateAccountID)
			throws AccountUpdateException {
		
		return getWebServices().addAccountAlias(getLoggedUser(), clientAccountID, alternateAccountID);
		
	}
    /**
     * The connector is built from this instance; the connectionManager argument is not used.
     */
    @Override
	protected FixConnector newFixConnector(ConnectionManager connectionManager) throws FixException {
		return new OrderRoutingFixConnector(this);
	}
}
