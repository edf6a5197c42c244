/*
 * Static helpers that turn product property values into display or spreadsheet text, rescale
 * prices and sizes to configured decimal places, invert prices into equivalents for one segment,
 * and fetch products from the service registry. formatPriceSizePropertyValue picks a shared
 * formatter by the value's runtime type and sends any other value through
 * getLocalizedPropertyValue, which falls back to formatPropertyValue. The price, size, rate and
 * date formatters are static fields shared by every caller.
 */
package com.norvidor.client.arch.common.product;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.RateFormatter;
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
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

abstract public class ProductUtils {
	private static final Log log = LogFactory.getLog(ProductUtils.class);

	protected static PriceSizeFormatter sizeFormatter = new PriceSizeFormatter();
	protected static PriceSizeFormatter priceFormatter = new PriceSizeFormatter();
	protected static RateFormatter rateFormatter = new RateFormatter();

	private static SimpleDateFormat udnParser = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat udnFormatter = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Formats a price to output.
	 * 
	 */
	public static String formatPropertyValue(ProductProperty key, Price value) {
		// The key is ignored. Java picks this overload only when the argument's static type is
		// Price, so a Price typed as Object takes the Object version instead. A null value throws
		// here.
		return value.toString();
	}

	/**
	 * Formats any object
	 * 
	 */

	public static String formatPropertyValue(ProductProperty key, Object value) {
		// Takes the non-Excel path, so Rate, Price and Size values come back from their toString.
		return formatPropertyValue(key, value, false);
	}

	/**
	 * A null value gives an empty string. LASTTIMETRADED formats only a Long, through
	 * TimeFormatter, and gives an empty string for any other type. With toExcel set, Rate, Price
	 * and Size use toExcelString. A thrown exception, such as from a null key with a non-null
	 * value, is logged and yields an empty string.
	 */
	public static String formatPropertyValue(ProductProperty key, Object value, boolean toExcel) {
		String fValue = "";
		try {
			if (value != null) {
				if (key.equals(ProductProperty.LASTTIMETRADED)) {
					if (value instanceof Long) {
						long time = ((Long) value).longValue();
						fValue = TimeFormatter.getInstance().formatDate(time);
					}
				} else {
					if (toExcel && value instanceof Rate) {
						fValue = ((Rate) value).toExcelString();
					} else if (toExcel && value instanceof Price) {
						fValue = ((Price) value).toExcelString();
					} else if (toExcel && value instanceof Size) {
						fValue = ((Size) value).toExcelString();
					} else {
						fValue = value.toString();
					}
				}
			}
		}

		catch (Exception e) {
			log.error(e, e);
		}

		return fValue;
	}

	/**
	 * Runtime type is checked in the order Size, Price, Rate, BigDecimal. A Price with a null
	 * amount, a null value, or any logged exception gives an empty string, and any other value is
	 * localized.
	 */
	public static String formatPriceSizePropertyValue(ProductProperty property, Object value) {
		String fValue = "";

		try {
			if (value instanceof Size) {
				fValue = sizeFormatter.format((Size) value);
			} else if (value instanceof Price) {
				if (((Price) value).getAmount() != null) {
					fValue = priceFormatter.format((Price) value);
				}
			} else if (value instanceof Rate) {
				fValue = rateFormatter.format((Rate) value);
			} else if (value instanceof BigDecimal) {
				log.debug("formatting raw BD, possibly not on purpose : " + property);
				fValue = priceFormatter.format((BigDecimal) value);
			} else if (value != null) {
				fValue = getLocalizedPropertyValue(property, value);
			}
		}

		catch (Exception e) {
			log.error(e, e);
		}

		return fValue;
	}
	
	/**
	 * Applies only to regional-currency products: each EQV property becomes one divided by its
	 * base price, at scale 10 rounded half-even, so a bid of 4 gives BP_EQV 0.2500000000. A
	 * missing, amountless or zero base price, or any other property, returns value unchanged; the
	 * zero check keeps divide from throwing ArithmeticException.
	 */
	public static Object recalculateEQVPrices(final ProductProperty productProp, final Object value, final IProduct prod) {
		if (isRegionalCurrency(prod)) {
			if (productProp == ProductProperty.BP_EQV && prod.getProperty(ProductProperty.BIDPRICE) != null && ((Price)prod.getProperty(ProductProperty.BIDPRICE)).getAmount() != null && !((Price)prod.getProperty(ProductProperty.BIDPRICE)).isZero())   {
				return new Price(BigDecimal.ONE.divide(((Price)prod.getProperty(ProductProperty.BIDPRICE)).getAmount(),10, RoundingMode.HALF_EVEN));
			}
			if (productProp == ProductProperty.OP_EQV && prod.getProperty(ProductProperty.OFFERPRICE) != null && ((Price)prod.getProperty(ProductProperty.OFFERPRICE)).getAmount() != null && !((Price)prod.getProperty(ProductProperty.OFFERPRICE)).isZero()) {
				return new Price(BigDecimal.ONE.divide(((Price)prod.getProperty(ProductProperty.OFFERPRICE)).getAmount(),10,RoundingMode.HALF_EVEN));
			}
			if (productProp == ProductProperty.LP_EQV && prod.getProperty(ProductProperty.LASTPRICE) != null && ((Price)prod.getProperty(ProductProperty.LASTPRICE)).getAmount() != null && !((Price)prod.getProperty(ProductProperty.LASTPRICE)).isZero()) {
				return new Price(BigDecimal.ONE.divide(((Price)prod.getProperty(ProductProperty.LASTPRICE)).getAmount(),10,RoundingMode.HALF_EVEN));
			}
			if (productProp == ProductProperty.SETTL_EQV && prod.getProperty(ProductProperty.SETTLEMENTPRICE) != null && ((Price)prod.getProperty(ProductProperty.SETTLEMENTPRICE)).getAmount() != null && !((Price)prod.getProperty(ProductProperty.SETTLEMENTPRICE)).isZero()) {
				return new Price(BigDecimal.ONE.divide(((Price)prod.getProperty(ProductProperty.SETTLEMENTPRICE)).getAmount(),10,RoundingMode.HALF_EVEN));
			}
		}
		return value;
	}

	/**
	 * Rescales half-even to the property's configured decimals; with 2, 1.235 becomes 1.24, 1.225
	 * becomes 1.22 and 1.5 becomes 1.50. Without configured decimals, only a Price in an EQV table
	 * column changes, to scale 2. A Price with a null amount and values of other types come back
	 * unchanged.
	 */
	public static Object adjustPriceDecimals(ProductProperty productProp, Object value) {
		DecimalPlacesProvider decimalPlaces = DecimalPlacesFactory.getInstance().getDecimalPlaces();
		Integer decimals = decimalPlaces.getDecimals(productProp);

		if (value instanceof Price) {
			Price price = (Price) value;
			if (price.getAmount() != null) {
				Price scaledPrice = decimals != null ? new Price(price.getAmount().setScale(decimals, RoundingMode.HALF_EVEN)) : TableProductProperties.getEQVCols().contains(TableProductProperties.getTableProperty(productProp)) ? new Price(price.getAmount().setScale(2, RoundingMode.HALF_EVEN)) : price;
				return scaledPrice;
			}
		}
		
		if (value instanceof Size) {
			Size size = (Size) value;
			Size scaledSize = decimals != null ? new Size(size.getQty().setScale(decimals, RoundingMode.HALF_EVEN)) : size;
			return scaledSize;
		}
		if (value instanceof BigDecimal) {
			BigDecimal bd = (BigDecimal)value;
			value = decimals != null ? bd.setScale(decimals, RoundingMode.HALF_EVEN) : value; 
		}
		
		return value;
	}

	/**
	 * Prices and plain BigDecimals parse through the same priceFormatter; sizes use sizeFormatter.
	 */
	public static Price parsePrice(String value) {
		return new Price(priceFormatter.parse(value));
	}

	public static BigDecimal parseBigDecimal(String value) {
		return priceFormatter.parse(value);
	}

	public static String formatBigDecimal(BigDecimal value) {
		return priceFormatter.format(value);
	}

	public static Size parseSize(String value) {
		return new Size(sizeFormatter.parse(value));
	}

	/**
	 * Locale-sensitive String properties use the value text as the translation key. Other
	 * locale-sensitive ones prefix the property class's simple name, so a Status-typed value
	 * printing ACTIVE is looked up as Status.ACTIVE. All other properties go to the Object
	 * overload of formatPropertyValue, because value is typed Object.
	 */
	public static String getLocalizedPropertyValue(ProductProperty productProp, Object value) {
		if (value == null)
			return null;

		if (productProp.isLocaleSensitive()) {
			Lang lang = Lang.instance();
			
			if (productProp.getClazz() == String.class)
				return lang.getLocalString(value.toString());

			return lang.getLocalString(productProp.getClazz().getSimpleName() + "." + value.toString());
		}

		Object value2 = formatPropertyValue(productProp, value);
		return value2.toString();
	}

	/**
	 * On a ServiceException this logs it and returns the immutable shared empty list, so callers
	 * must not modify the result.
	 */
	public static List<IProduct> getProducts() {
		try {
			ProductManager prodService = ServiceManager.getInstance().getService(ProductManager.class);
			return prodService.getAllProducts();
		} catch (ServiceException e) {
			log.error("", e);
			return Collections.EMPTY_LIST;
		}
	}
	public static Set<ContractType> getContractTypes() {
		return getProducts().stream().map(prod -> prod.getType()).collect(Collectors.toSet());
	}
	
	
	
	/**
	 * Propagates ServiceException; getProductOrNull maps only that exception to null and lets
	 * others through.
	 */
	public static IProduct getProductById(String prodId) throws ServiceException {
		ProductManager pService = ServiceManager.getInstance().getService(ProductManager.class);
		return pService.getProduct(prodId);
	}
	
	public static IProduct getProductOrNull(String pid) {
		try {
			return getProductById(pid);
		} catch (ServiceException e) {
			return null;
		}
	}

	public static ProductsService getProductService() throws ServiceException {
		return ServiceManager.getInstance().getService(ProductManager.class);

	}

	/**
	 * Reads the string as a millisecond timestamp and formats it as
	 * dd/MM/yyyy.
	 * 
	 * @param str
	 * @return the formatted date, or null if the string is null or not a number
	 */
	public static String formatFixDate(String str) {
		if (str == null) {
			return null;
		}
		String result = null;
		// Holding udnParser's monitor serializes calls that share the static udnFormatter. A
		// non-numeric string is logged and gives null. The date prints in the JVM default time
		// zone.
		synchronized (udnParser) {
			try {
				long ts = Long.parseLong(str);
				Date date = new Date(ts);
				result = udnFormatter.format(date);
			} catch (NumberFormatException e) {
				log.error("Error parsing UDN string " + str, e);
			}
		}
		return result;
	}

	/**
	 * does an alphabetical ordering of the products list.
	 * 
	 * @param products
	 */
	public static void alphabeticSort(List<IProduct> products) {

		// Sorts the given list in place by id, case-sensitively, so uppercase ids come before
		// lowercase ones. A comparison that throws, as on a null id, is logged and counts as
		// equal.
		Collections.sort(products, (o1, o2) -> {
			try {
				return o1.getId().compareTo(o2.getId());
			} catch (Exception e) {
				log.error("", e);
				return 0;
			}
		});

	}

	/**
	 * Whether the product's price type is 9 (quoted as a rate).
	 * 
	 * @param product
	 * @return
	 */
	public static boolean isRateQuoted(IProduct product) {
		// A null product or a null price type gives false instead of throwing.
		return product != null && product.getPriceType() != null && product.getPriceType().intValue() == 9;
	}
	
	/**
	 * Whether the product belongs to a segment that uses regional currency.
	 * 
	 * @param product
	 * @return
	 */
	public static boolean isRegionalCurrency(IProduct product) {
		// Matches only the segment id U-FIN. A null product gives false; a non-null one must
		// return a segment, because its id is read without a check.
		return product != null && Stream.of("U-FIN").anyMatch(s -> s.equals(product.getSegment().getId()));
	}
}
