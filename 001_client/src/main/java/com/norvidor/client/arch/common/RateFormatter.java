package com.norvidor.client.arch.common;

import com.norvidor.client.util.OasisFormats;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class RateFormatter {

	/**
	 * One shared instance is safe across threads only because the mutable format lives in the
	 * thread local.
	 */
	private static final RateFormatter defaultFormatter = new RateFormatter();
	// definition of the thread local
	private ThreadLocal<DecimalFormat> decimalFormatter = new ThreadLocal<DecimalFormat>() {
		private DecimalFormat newDecimalFormat() {
			return OasisFormats.newFormat();
		}


		@Override
		protected DecimalFormat initialValue() {
			return newDecimalFormat();
		}
	};

	public static RateFormatter instance() {
		return defaultFormatter;
	}
	
	/**
	 * Fraction digits are set to exactly the value's scale, so 1.50 prints two decimals and 3
	 * prints none. This mutates the format, which is why each thread gets its own copy.
	 */
	private String format(BigDecimal bd) {
		// decimal format, thread local, reusable
		DecimalFormat decimalFormat = decimalFormatter.get();
		// use exactly the scale of the value as fraction digits
		decimalFormat.setMaximumFractionDigits(bd.scale());
        decimalFormat.setMinimumFractionDigits(bd.scale());
		return decimalFormat.format(bd);
	}
	
	public String format(Rate r) {
		return format(r.getRate());
	}
}
