/*
 * Query contract over a named configurable, with two report calls that throw ReportException and a
 * set of market lookups that throw ExternalMarketsException. Each lookup of markets, products,
 * contracts and trades has a companion that takes a Date, so callers choose between a full listing
 * and one limited by a since date. How that limit is applied is left to the implementing class.
 */
package com.norvidor.client.configuration.configurators.interfaces;

import com.norvidor.client.webservices.ExternalMarketsException;
import com.norvidor.client.webservices.ReportException;
import com.norvidor.client.webservices.dto.SummaryDayReportDTO;
import com.norvidor.client.webservices.dto.TradeReportDTO;
import com.norvidor.client.webservices.dto.TradesDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ConnectionQueryInterface extends ConfigurableInterface{

	public SummaryDayReportDTO getSummaryDayReport() throws ReportException;

	/**
	 * Filters map a key to a list of string maps; the interface fixes only this shape, not what
	 * the keys mean.
	 */
	public TradeReportDTO getTradeReport(Map<String, List<Map<String, String>>> filters) throws ReportException;

	public List<String> getExternalMarkets() throws ExternalMarketsException;

	public List<String> getExternalMarketsFrom(Date since) throws ExternalMarketsException;

	public List<String> getProducts(String marketName) throws ExternalMarketsException;

	public List<String> getProductsFrom(String marketName, Date since) throws ExternalMarketsException;

	public List<String> getContracts(String marketName) throws ExternalMarketsException;

	public List<String> getContractsFrom(String marketName, Date since) throws ExternalMarketsException;

	/**
	 * These two methods have no explicit public modifier, but interface methods are public anyway.
	 */
	TradesDTO getTrades(String marketName, String productSymbol) throws ExternalMarketsException;

	TradesDTO getTradesFrom(String marketName, String productSymbol, Date since) throws ExternalMarketsException;

}
