/*
 * Formats and parses prices, sizes and plain numbers through one shared instance that keeps a
 * separate DecimalFormat per thread, because DecimalFormat is not safe to share across threads.
 * Each thread's format is built by OasisFormats.newFormat on first use, so it keeps the registry
 * settings of that moment. Calls that set fraction digits also change that thread's format for its
 * later calls.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PriceSizeFormatter {
	private final static Log log = LogFactory.getLog ( PriceSizeFormatter.class );
	private static final PriceSizeFormatter defaultFormatter = new PriceSizeFormatter();

	/**
	 * initialValue runs once per thread, on that thread's first get.
	 */
	private ThreadLocal<DecimalFormat> decimalFormatter = new ThreadLocal<DecimalFormat>() {
		private DecimalFormat newDecimalFormat() {
			return OasisFormats.newFormat();
		}
		@Override
		protected DecimalFormat initialValue() {
			return newDecimalFormat();
		}
	};

	public static PriceSizeFormatter instance() {
		return defaultFormatter;
	}


	public String format( double d ) {
		if(DebugTools.debugMode){
			log.debug("formatting(d) " + d);
		}
		DecimalFormat decimalFormat = decimalFormatter.get();
		return decimalFormat.format( d );
	}

	public String format ( BigDecimal bd ) {
		DecimalFormat decimalFormat = decimalFormatter.get();

		// The digits follow the value's scale: 12.50 has scale 2 and prints as "12.50", while 12.5
		// prints as "12.5".
		decimalFormat.setMaximumFractionDigits( bd.scale());
		decimalFormat.setMinimumFractionDigits( bd.scale());

		return decimalFormat.format( bd );
	}

	public String format ( BigDecimal bd, int decimals ) {
		// Calls made off the Swing event thread are logged at info level.
		if(!SwingUtilities.isEventDispatchThread()){
			log.info ( "formatting(bd, int) " + bd );
		}
		DecimalFormat decimalFormat = decimalFormatter.get();
		decimalFormat.setMaximumFractionDigits( decimals );
		decimalFormat.setMinimumFractionDigits( decimals );

		return decimalFormat.format( bd );
	}

	/*
	 * The decimals shown are the scale of the received amount or quantity.
	 */
	public String format ( Price px ) {
		return format ( px.getAmount () );
	}

	public String format ( Size px ) {
		return format ( px.getQty () );
	}

	/**
	 * The cast holds because OasisFormats turns on BigDecimal parsing; text that does not parse
	 * throws ParseException.
	 */
	public Price parsePrice ( String str ) throws ParseException {
		DecimalFormat decimalFormat = decimalFormatter.get();
		BigDecimal bd = ( BigDecimal ) decimalFormat.parse ( str );
		return new Price ( bd );
	}

	public Size parseSize ( String str ) throws ParseException {
		DecimalFormat decimalFormat = decimalFormatter.get();
		BigDecimal bd = ( BigDecimal ) decimalFormat.parse ( str );
		return new Size ( bd );
	}

	/**
	 * Same parse, but a failure surfaces as an unchecked NumberFormatException carrying the parse
	 * message.
	 */
	public BigDecimal parse ( String str ) {
		DecimalFormat decimalFormat = decimalFormatter.get();
		try {
			return ( BigDecimal ) decimalFormat.parse( str );
		}
		catch ( ParseException e ) {
			throw new NumberFormatException ( e.getMessage () );
		}
	}

	/**
	 * Returns the calling thread's own instance, so any change made to it affects that thread's
	 * later formatting.
	 */
	public DecimalFormat getDecimalFormat () {
		return decimalFormatter.get();
	}

}
