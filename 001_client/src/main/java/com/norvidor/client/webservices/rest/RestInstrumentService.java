/*
 * Fetches instrument data for a user by GET and parses the JSON with a Jackson ObjectMapper. Each
 * object becomes a Product bound to a Segment built from the object's segmentName and the
 * registry's exchange id. The tooltip call fills description, issuer, issue date, decimal values
 * and last trading day, while the days-to-maturity call fills only that count. The spot mapping is
 * returned as Jackson's raw map, and parse failures become WSException.
 */
package com.norvidor.client.webservices.rest;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.InstrumentUtils;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.interfaces.OasisInstrumentService;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RestInstrumentService extends RestService implements OasisInstrumentService {
    
    private static final Log log = LogFactory.getLog(RestInstrumentService.class);
    private final InstrumentUtils instUtils = new InstrumentUtils();
    private final ObjectMapper mapper;
    /**
     * Renders issueDate as day/month/four-digit year in the JVM default time zone.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    public RestInstrumentService() {
        this.mapper = new ObjectMapper();
        // JSON decimals are read as BigDecimal instead of Double, so a value such as 0.1 keeps its
        // exact text; whole numbers still arrive as Integer, Long or BigInteger.
        mapper.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    }

    /**
     * null and BigDecimal pass through unchanged; any other Number goes through its toString, so
     * Integer 100 becomes BigDecimal 100, and a non-Number throws ClassCastException.
     */
    private static BigDecimal toBigDecimal(Object value) {
        if (value == null || value instanceof BigDecimal)
            return (BigDecimal) value;
        return new BigDecimal(((Number) value).toString());
    }

    private IProduct parseProductTooltipData(Map<String, Object> data) {
        final String exchange = OasisRegistry.instance().exchangeId();
        final String segmentName = (String) data.get("segmentName");
        Segment segment = Segment.newSegment(segmentName, exchange);
        Product product = new Product(segment);
         
        final String symbol = (String) data.get("symbol");
        product.setId(symbol);
      
        final String desc = (String) data.get("description");
        product.setDescription(desc);
        
        final String issuer = (String) data.get("issuer");
        product.setIssuer(issuer);
        
        // Read as epoch milliseconds and rendered with dateFormatter; if the key is missing, the
        // issue date stays unset.
        final Long issueDate= (Long) data.get("issueDate");
        if (issueDate != null) {
            product.setIssueDate(dateFormatter.format(new Date(issueDate)));
        }
        
        final BigDecimal residualValue= toBigDecimal(data.get("residualValue"));
        // stripTrailingZeros drops scale: 12.50 becomes 12.5, and 100.00 becomes 1E+2, which
        // toString prints in that exponent form.
        if (residualValue != null)
            product.setResidualValue(residualValue.stripTrailingZeros());
        
        final BigDecimal nominalValue= toBigDecimal(data.get("nominalValue"));
        if (nominalValue != null)
            product.setNominalValue(nominalValue.stripTrailingZeros());
        
        final BigDecimal rate= toBigDecimal(data.get("rate"));
        if (rate != null)
            product.setRate(rate.stripTrailingZeros());
    
        final Long ltd = (Long) data.get("expirationDate");
        // The last trading day is set only when expirationDate is present, formatted by
        // InstrumentUtils.formatFixDate.
        final String ltdStr = (ltd!=null)?instUtils.formatFixDate(ltd):null;
        if (ltd!=null)
            product.setLastTradingDay(ltdStr);

        
        return product;
    }

    @Override
    public List<IProduct> getProductTooltipData(User user) throws WSException {
        // The user's name forms the last path segment.
        final String contents = sendGetRequest("rest/instruments/instrumentData/" +user.getName(),  user);
        log.info("\n"+contents);
        List<Map<String, Object>> tooltipData;
        try {
            // Read as a raw List; each element must be a JSON object, because the loop below
            // treats it as a Map.
            tooltipData = mapper.readValue(contents, List.class);    
            log.info(tooltipData);
        } catch (IOException e) {
            throw new WSException(e);
        }
        
        
        
        List<IProduct>prods = new LinkedList<>();
        // Makes one product per element, in response order; an empty array gives an empty list.
        for (Map<String, Object> props: tooltipData) {
            prods.add(parseProductTooltipData(props));
        }
             
        return prods;
    }
    
    /**
     * Returns Jackson's map unchanged; the List<String> value type is not checked at runtime.
     */
    public Map<String, List<String>> getSpotMapping(User user) throws WSException{
    	final String contents = sendGetRequest("rest/instruments/spotMapping", user);
        log.info("\n"+contents);
    	
        Map<String, List<String>> inst;
        try {
            inst = mapper.readValue(contents, Map.class);
            log.info("SpotMapping data : "+inst);
        } catch (IOException e) {
            throw new WSException(e);
        }
         
    	return inst;
    }
    
    public List<IProduct> getProductDaysToMaturity(User user) throws WSException{
    	
    	List<IProduct> products = new LinkedList<>();
    	
    	// Uses the same per-user path shape as the tooltip call, under daysToMaturity.
    	final String contents = sendGetRequest("rest/instruments/daysToMaturity/"+user.getName(), user);
    	log.info("\n"+contents);
    	
    	List<Map<String, Object>> inst;
    	
    	try {
            inst = mapper.readValue(contents, List.class);    
            log.info("DaysToMaturity data : "+inst);
        } catch (IOException e) {
            throw new WSException(e);
        }
    	
    	for (Map<String, Object> props: inst) {
            products.add(parseProductDaysToMaturity(props));
        }
    	
    	return products;
    }

	private IProduct parseProductDaysToMaturity(Map<String, Object> data) {
		final String exchange = OasisRegistry.instance().exchangeId();
        final String segmentName = (String) data.get("segmentName");
        Segment segment = Segment.newSegment(segmentName, exchange);
        Product product = new Product(segment);
         
        final String symbol = (String) data.get("symbol");
        product.setId(symbol);
        
        // Cast to Integer, so a missing key yields null.
        Integer daysToMaturity = (Integer)data.get("daysToMaturity");
        product.setDaysToMaturity(daysToMaturity);
        
		return product;
	}
	
	private IProduct parseSpotMapping(Map<String, Object> data) {
		final String exchange = OasisRegistry.instance().exchangeId();
        final String segmentName = (String) data.get("segmentName");
        Segment segment = Segment.newSegment(segmentName, exchange);
        Product product = new Product(segment);
         
        final String symbol = (String) data.get("symbol");
        product.setId(symbol);

		return product;
	}
    
    /**
     * Manual run against a local server that logs each product's days-to-maturity fields through
     * toString below.
     */
    public static void main(String[] args) {
        try {
            RestInstrumentService service = new RestInstrumentService();
            service.setTestURL("http://localhost:8080/ptp-webservices");
            User user = new User("user2");
            user.setPassword("<password>");
            List<IProduct> prods = service.getProductDaysToMaturity(user);
            for (IProduct prod: prods) {
                log.info(toString(prod));
            }
        } catch (WSException e) {
            log.error("", e);
        }
        
    }

    /**
     * Joins the fields with commas in this order; absent values print as null.
     */
    private static String toString(IProduct prod) {
        return prod.getId()+ ", "+ prod.getDaysToMaturity()   + ", " + prod.getIssuer()+", "+ prod.getIssueDate()+ ", "
            + prod.getNominalValue()+ ", "+prod.getResidualValue() +", "+prod.getDescription();
    }
   
}
