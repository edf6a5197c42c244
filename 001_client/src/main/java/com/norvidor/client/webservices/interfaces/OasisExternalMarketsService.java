/*
 * Queries for external markets and their products, contracts and trades, each made for a user;
 * every failure is reported as ExternalMarketsException.
 */
package com.norvidor.client.webservices.interfaces;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.webservices.ExternalMarketsException;
import com.norvidor.client.webservices.dto.TradesDTO;

import java.util.Date;
import java.util.List;

public interface OasisExternalMarketsService {
	List<String> getSampleMarkets(User u) throws ExternalMarketsException;
	List<String> getExternalMarkets(User u) throws ExternalMarketsException;
	/**
	 * Each ...From variant adds a Date cutoff, which the REST implementation sends as a
	 * yyyyMMddHHmmss path segment.
	 */
	List<String> getExternalMarketsFrom(User u, Date from) throws ExternalMarketsException;
	List<String> getProducts(User u, String market) throws ExternalMarketsException;
	List<String> getProductsFrom(User u, String market, Date from) throws ExternalMarketsException;
	List<String> getContracts(User u, String market) throws ExternalMarketsException;
	List<String> getContractsFrom(User u, String market, Date from) throws ExternalMarketsException;
	/**
	 * Trades come back as one TradesDTO for the market and product pair, not as a list.
	 */
	TradesDTO getTrades(User u, String market, String product) throws ExternalMarketsException;
	TradesDTO getTradesFrom(User u, String market, String product, Date from) throws ExternalMarketsException;
}
