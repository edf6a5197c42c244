package com.norvidor.client.arch.common.product;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.DecimalPlacesFactory;
import com.norvidor.client.preferences.DecimalPlacesProvider;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.PriceSizeFormatter;
import com.norvidor.client.util.TimeFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class has several helper mostly related to the product
 */
public class InstrumentUtils {

	private static final Log log = LogFactory.getLog(InstrumentUtils.class);
	protected PriceSizeFormatter sizeFormatter = new PriceSizeFormatter();
	protected PriceSizeFormatter priceFormatter = new PriceSizeFormatter();

	/**
	 * SimpleDateFormat is not thread-safe. udnParser serves only as the lock object in
	 * both formatFixDate methods; udnFormatter does the formatting.
	 */
	private SimpleDateFormat udnParser = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat udnFormatter = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Formats a property value as text; the last traded time is formatted as a date
	 * @param key The property
	 * @param value The value to format
	 * @return The formatted value, or an empty string
	 */
	public String formatPropertyValue(ProductProperty key, Object value){
		// A LASTTIMETRADED value that is not a Long yields an empty string. Exceptions are logged
		// and also yield an empty string, so the result is never null.
		String fValue = "";
		try {
			if ( value != null ){
				if ( key.equals(ProductProperty.LASTTIMETRADED)) {
					if(value instanceof Long){
						long time = (Long) value;
						fValue = TimeFormatter.getInstance().formatDate(time);
					}
				}
				else {
					fValue = value.toString();
				}
			}
		}
		catch (Exception e) {
			log.error(e,e);
		}
		return fValue;
	}

	/**
	 * Checks run in this order: Size, then Price, then BigDecimal, then localization. A null value
	 * yields an empty string.
	 */
	public String formatPriceSizePropertyValue(ProductProperty property, Object value){
		String fValue = "";
		try {
			if ( value instanceof Size){
				fValue = sizeFormatter.format((Size) value);	
			}
			else if ( value instanceof Price ) {
				fValue = priceFormatter.format((Price) value);
			}
			else if (value instanceof BigDecimal) {
				fValue = priceFormatter.format((BigDecimal) value); 
			}
			else {
				if(value != null)
					fValue = getLocalizedPropertyValue(property, value);
			}	
		}
		catch (Exception e) {
			log.error(e,e);
		}
		return fValue;
	}
	
	/**
	 * The scale comes from the decimal-place preferences. With no setting, the value is returned
	 * unchanged. HALF_EVEN to 2 places gives 2.345 -> 2.34 and 2.355 -> 2.36. Values other than
	 * Price or Size pass through.
	 */
	public static Object adjustPriceDecimals(ProductProperty productProp, Object value){
	   	   DecimalPlacesFactory decimalPlacesFactory = DecimalPlacesFactory.getInstance();
	   	   DecimalPlacesProvider decimalPlaces = decimalPlacesFactory.getDecimalPlaces();
	   	   Integer decimals = decimalPlaces.getDecimals(productProp);
	   	   if( value instanceof Price){
	   		   Price price = (Price) value;
	   		   Price scaledPrice = decimals != null ? new Price(price.getAmount()
	   				   .setScale(decimals.intValue(),RoundingMode.HALF_EVEN)) : price;
	   		   return scaledPrice;
	   	   }else if(value instanceof Size){
	   		   Size size = (Size) value;
	   		   Size scaledSize = decimals != null ? new Size(size.getQty()
	   				   .setScale(decimals.intValue(),RoundingMode.HALF_EVEN)) : size;
	   		   return scaledSize;
	   	   }
	   	   return value;
	}
	
	
	public Price parsePrice(String value){
		return new Price(priceFormatter.parse(value));
	}
	
	public BigDecimal parseBigDecimal(String value){
		return priceFormatter.parse(value);
	}
	
	public String formatBigDecimal(BigDecimal value){
		return priceFormatter.format(value);
	}
	
	public Size parseSize(String value){
		return new Size(sizeFormatter.parse(value)); 
	}
	
	/**
	 * This method its used to localize the proprety value
	 */
	public String getLocalizedPropertyValue(ProductProperty productProp, Object value){
		if ( value == null ){
			return null;
		}
		// String-typed properties use the value itself as the lookup key. Other types use
		// "SimpleClassName.value", for example "Status.X".
		if ( productProp.isLocaleSensitive() ) {
			Lang lang = Lang.instance();
			if (productProp.getClazz() == String.class) {
				return  lang.getLocalString(value.toString());
			}
			return lang.getLocalString(productProp.getClazz().getSimpleName() + "." + value.toString());
		}
		else{
			// formatPropertyValue never returns null, so toString cannot throw here.
			Object value2 = formatPropertyValue(productProp, value);
			return value2.toString();
		}
	}
	
	/**
	 * Returns all the products known to the products service
	 * @return The products, or an empty list if the service is unavailable
	 */
	public static List<IProduct> getProducts() {
		try{
			ProductsService prodService = ServiceManager.getInstance().getService(ProductManager.class);
			return prodService.getAllProducts();
		}catch (ServiceException e){
			log.error("",e);
		}
		return Collections.<IProduct>emptyList();
	}
	
	/**
	 * This utility method use the default implementation for ProductsService to resolve the product
	 * by just the instrument Id
	 * @param prodId The Instrument id
	 * @return The product instance
	 * @throws ServiceException 
	 */
	public static IProduct getProductById(String prodId) throws ServiceException{
		ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
		return pService.getProduct(prodId);
	}
	
	/**
	 * Same as getProductById but ignoring ServiceException
	 */
	public static IProduct getProduct(String pid){
		try {
			return getProductById(pid);
		} catch (ServiceException e) {
			log.error("",e);
			return null;
		}
	}
	/**
	 * Convenience method to return the Products service Manager
	 * @return
	 * @throws ServiceException
	 */
	public ProductsService getProductService() throws ServiceException{
		return ServiceManager.getInstance().getService(ProductManager.class);
	}

	public String formatFixDate(long ts) {
		Date date = new Date(ts);
		synchronized (udnParser) {
			return udnFormatter.format(date);
		}
	}
	
	/**
	 * Expects epoch milliseconds as decimal text, formatted in the JVM's default zone. For example
	 * "86400000" gives 02/01/1970 in UTC. Non-numeric text is logged and returns null.
	 */
	public String formatFixDate(String value) {
		if (value == null) {
			return null;
		}
		
		String result = null;
		
		synchronized (udnParser) {
			try {
				long ts = Long.parseLong(value);
				Date date = new Date(ts);
				
				result = udnFormatter.format(date);
			} catch (NumberFormatException e) {
				log.error("Error parsing UDN string " + value, e);
			}
		}
		
		return result;
	}

	public BigDecimal getPriceTick(String tick, int priceDecimals) {
		// Throws NumberFormatException if tick is not numeric.
		return getPriceTick(new BigDecimal(tick), priceDecimals);
	}
	
	public BigDecimal getPriceTick(BigDecimal tick, int priceDecimals) {
		// For example 0.125 with 2 decimals gives 0.12.
		return tick.setScale(priceDecimals, RoundingMode.HALF_EVEN);
	}
}
