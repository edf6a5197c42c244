/*
 * Queries external-market data for a user through GET requests. Each path is built from a fixed
 * prefix plus the market and product, and for the ...From calls fromPath adds a timestamp segment.
 * JsonHelper parses each response into a raw List or a TradesDTO. Every method wraps any
 * exception, whether from the request, encoding, date formatting or parsing, in
 * ExternalMarketsException, so callers see a single checked type.
 */
package com.norvidor.client.webservices.rest;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.util.JsonHelper;
import com.norvidor.client.webservices.ExternalMarketsException;
import com.norvidor.client.webservices.dto.TradesDTO;
import com.norvidor.client.webservices.interfaces.OasisExternalMarketsService;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestExternalMarketsService extends RestService implements OasisExternalMarketsService {
    private static final Log log = LogFactory.getLog(RestExternalMarketsService.class);

	/** Thread-safe {@link SimpleDateFormat} adapter using ThreadLocal. */
	private static final ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			// Produces 14 digits with no separators, in the JVM default time zone, with a 24-hour
			// hour field.
			return new SimpleDateFormat("yyyyMMddHHmmss");
		}
	};

	
	@Override
	public List<String> getSampleMarkets(User u) throws ExternalMarketsException {
		try {
			String response = sendGetRequest( "rest/externalMarkets/sampleMarkets", u);
			// The List comes back unchecked, so a non-string element is only detected when it is
			// read as a String.
			return JsonHelper.fromJsonString(response, List.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	@Override
	public List<String> getExternalMarkets(User u) throws ExternalMarketsException {
		try {
			String response = sendGetRequest( "rest/externalMarkets/externalMarkets", u);
			return JsonHelper.fromJsonString(response, List.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	
	/**
	 * Appends '/' and the formatted timestamp; a null from throws inside the caller's try and so
	 * becomes ExternalMarketsException.
	 */
	private String fromPath(String path, Date from) {
		String dateStr = formatter.get().format(from);
		return path + '/' + dateStr;
	}
	
	@Override
	public List<String> getExternalMarketsFrom(User u, Date from) throws ExternalMarketsException {
		try {
			String path = fromPath("rest/externalMarkets/externalMarketsFrom", from);
			String response = sendGetRequest(path, u);
			return JsonHelper.fromJsonString(response, List.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	@Override
	public List<String> getProducts(User u, String market) throws ExternalMarketsException {
		try {
			// market is appended as given, so it must already be usable as a single path segment.
			String path = "rest/externalMarkets/products/" + market;
			String response = sendGetRequest(path, u);
			return JsonHelper.fromJsonString(response, List.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	@Override
	public List<String> getProductsFrom(User u, String market, Date from) throws ExternalMarketsException {
		try {
			String path = fromPath("rest/externalMarkets/productsFrom/" + market, from);
			String response = sendGetRequest(path, u);
			return JsonHelper.fromJsonString(response, List.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	@Override
	public List<String> getContracts(User u, String market) throws ExternalMarketsException {
		try {
			String path = "rest/externalMarkets/contracts/" + market;
			String response = sendGetRequest(path, u);
			return JsonHelper.fromJsonString(response, List.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	@Override
	public List<String> getContractsFrom(User u, String market, Date from) throws ExternalMarketsException {
		try {
			String path = fromPath("rest/externalMarkets/contractsFrom/" + market, from);
			String response = sendGetRequest(path, u);
			return JsonHelper.fromJsonString(response, List.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	@Override
	public TradesDTO getTrades(User u, String market, String product) throws ExternalMarketsException {
		try {
			// Unlike in getTradesFrom, product is not percent-encoded here.
			String path = "rest/externalMarkets/trades/" + market + '/' + product;
			String response = sendGetRequest(path, u);
			return JsonHelper.fromJsonString(response, TradesDTO.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	@Override
	public TradesDTO getTradesFrom(User u, String market, String product, Date from) throws ExternalMarketsException {
		try {
			// URLEncoder applies form encoding, so the '+' it gives for a space is turned into %20
			// for the path segment. market is still appended as is.
			product = URLEncoder.encode(product, "UTF-8").replace("+", "%20");
			// For example, market ROFX and product Dolar give
			// rest/externalMarkets/tradesFrom/ROFX/Dolar/ followed by the 14-digit timestamp.
			String path = fromPath("rest/externalMarkets/tradesFrom/" + market + '/' + product, from);
			String response = sendGetRequest(path, u);
			return JsonHelper.fromJsonString(response, TradesDTO.class);
		} catch(Exception e) {
			throw new ExternalMarketsException(e);
		}
	}
	   /**
	    * Because it is named main0, the JVM will not start it as an entry point; it fetches trades
	    * from the current moment on a local server and logs either the DTO or the error.
	    */
	   public static void main0(String[] args) {
	    	RestExternalMarketsService service = new RestExternalMarketsService();
	    	service.setTestURL("http://localhost:8080/ptp-webservices/");
	    	User user = new User("testuser");
	    	user.setPassword("<password>");
    			try {
    				TradesDTO tradesDTO = service.getTradesFrom(user, "ROFX","Dolar", new Date());
    				log.info(tradesDTO);
    			}
    			catch (ExternalMarketsException e) {
    				log.error("", e);
    			}
	    }

}
