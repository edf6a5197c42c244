/*
 * Static helpers for number text, size formatting, month abbreviations, null defaults, map
 * insertion and user-name checks.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ApplicationException;

import java.math.BigDecimal;
import java.util.concurrent.ConcurrentMap;

public abstract class Utils 
{
	public static boolean isAZeroNumber(final String s) {
		// Null or empty is not a zero; otherwise only '0', ',' and '.' may appear, so "0,00" is
		// true, "0.1" is false and "." is true.
		if ( s == null || s.isEmpty() ){
			return false;
		}
		for (int x = 0; x < s.length(); x++) {
	        final char c = s.charAt(x);
	        if (c != '0' && c != ',' && c != '.' ) {
	            return false;
	        }
	    }
	    return true;
	}
    
	public static String formatTextToMaxLength(final String text, final int maxLength) {
		// Pads with spaces up to maxLength but never truncates longer text.
		return StringUtils.pad(text, StringUtils.SPACE_1, maxLength);
	}
	
	public static String formatSizeFor(final Size size, final String symbol){
		try {
			final IProduct p = CoreServiceUtils.getProductById(symbol);
			final int dec = p.getSizeDecimalPlaces();
			
			// Half-even rounding to the product's size decimals: 2.345 with 2 places gives 2.34,
			// and 2.355 gives 2.36.
			return size.getQty().setScale(dec, BigDecimal.ROUND_HALF_EVEN).toString();
		} 
		catch (final ApplicationException e) {
			// If the product lookup fails, the unrounded Size text is used.
			return size.toString();
		}
	}
	
	/**
	 * Months 1 to 11 map to their abbreviations; any other value, including 0 or 13, gives "Dic".
	 */
	public static String getMonth(final int month){
    	 if (month == 1) return "Ene";
    	 else if (month == 2) return "Feb";
    	 else if (month == 3) return "Mar";
    	 else if (month == 4) return "Abr";
    	 else if (month == 5) return "May";
    	 else if (month == 6) return "Jun";
    	 else if (month == 7) return "Jul";
    	 else if (month == 8) return "Ago";
    	 else if (month == 9) return "Set";
    	 else if (month == 10) return "Oct";
    	 else if (month == 11) return "Nov";
    	 else return "Dic";
     }
	 
	  public static <T> T NVL(final T value, final T defaultValue) {
	        return value == null ? defaultValue : value;
	    }
	 
	  /**
	   * Returns whichever value the map holds for the key after the call: the existing one if
	   * present, else the new one.
	   */
	  public static <K, T> T putIfAbsent(final ConcurrentMap<K, T> map, final K key, final T value) {
		  final T oldValue = map.putIfAbsent(key, value);
		  if (oldValue != null) return oldValue;
		  return value;
	  }
	  
	  public static boolean validateUserString(final String user) {
		  return isAlphanum(user);
	  }
	  
	  public static boolean isAlphanum(final String name){
		  // The whole string must be one or more ASCII letters, digits or underscores; an empty
		  // string fails.
		  return name.matches("[a-zA-Z0-9_]+");
	  }
}
