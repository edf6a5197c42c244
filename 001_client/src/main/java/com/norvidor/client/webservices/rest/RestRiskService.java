/*
 * Reads risk data for an account, or the list of currencies, from the OMS web service. Every
 * request runs as the user currently logged in through the order routing connection manager. A
 * failed request is logged and turned into an empty response instead of an exception.
 */
package com.norvidor.client.webservices.rest;

import ar.com.primary.rima.ws.api.dto.AccountData;
import ar.com.primary.rima.ws.api.dto.detailedposition.DetailedPositionReport;
import ar.com.primary.rima.ws.api.dto.imports.exchangerates.ExchangeRateItemDTO;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.webservices.WSException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestRiskService extends RestService {
	
	private static final Logger log = LoggerFactory.getLogger(RestRiskService.class);
	
	public RestRiskService() {}
	
	/**
	 * Overriding this also moves proxy selection to this address, and requests ignore any test URL
	 * that is set.
	 */
	@Override
	public String getBaseURL() {
		return ConnectionLineManager.getWsOms();
	}
		
	public DetailedPositionReport getDetailedPositionReport(String accountID) {
		String response = sendGet("detailedPosition/" + accountID);
		// An empty reply, which includes every failed request, yields null instead of a parse
		// attempt.
		if (response.isEmpty()) {
			return null;
		}
		return JsonHelper.fromJsonString(response, DetailedPositionReport.class);
	}
	
	public AccountData getAccountReport(String accountID) {
		// There is no empty check here, so a failed request hands an empty string to the parser.
		String response = sendGet("accountReport/" + accountID);
		return JsonHelper.fromJsonString(response, AccountData.class);
	}
	
	public List<String> getCurrencies() {
		String response = sendGet("currency/getAll");
		List<String> currencies = new ArrayList<String>();
		// The reply is an array of exchange-rate items. Only each item's currency is kept, in
		// reply order, with duplicates included.
		ExchangeRateItemDTO[] rates = JsonHelper.fromJsonString(response, ExchangeRateItemDTO[].class);
		for (ExchangeRateItemDTO rate : rates) {
			currencies.add(rate.getCurrency());
		}
		return currencies;
	}
	
	// Returns an empty string when the request fails
	private String sendGet(String url) {
		// The user is looked up on every call, so the credentials follow whoever is logged in at
		// that moment.
		User user = SingletonRegistry
				.getSingleton(OrderRoutingConnectionManager.class)
				.getLoggedUser();
				
		String response = "";
		
		try {
			response = sendGetRequest(url, user);
		} catch (WSException e) {
			log.error("",e);
		}
		return response;
	}
	
	
}
