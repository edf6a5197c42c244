package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.util.OasisFormats;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * wraps a {@link java.math.BigDecimal BigDecimal} object in order to add an
 * {@link #toString appropriate} formatting. The aim is to keep supporting the
 * {@link java.math.BigDecimal#compareTo compareTo} methods in data tables.
 * 
 */
public class BDWrapper {
	private final BigDecimal value;
	private final String strValue;

	public static final BDWrapper ZERO = new BDWrapper(BigDecimal.ZERO);

	/**
	 * instatiates an object to wrap the given {@link java.math.BigDecimal
	 * BigDecimal}.
	 * 
	 * @param value
	 *            cannot be {@code null}.
	 */
	public BDWrapper(BigDecimal value) {
		if (value == null) {
			throw new IllegalArgumentException("BDWrapper cannot wrap null values");
		}
		this.value = value;
		this.strValue = generateStringValue();
	}

	/**
	 * Each formatter uses the wrapped value's scale as both the minimum and maximum fraction
	 * digits. For example, 1.500 (scale 3) always shows three decimals and 7 (scale 0) shows none.
	 */
	private ThreadLocal<DecimalFormat> threadLocalFormatter = new ThreadLocal<DecimalFormat>() {
		@Override
		protected DecimalFormat initialValue() {
			final DecimalFormat formatter = OasisFormats.newFormat();
			formatter.setMinimumFractionDigits(value.scale());
			formatter.setMaximumFractionDigits(value.scale());
			return formatter;
		}
	};

	private String generateStringValue() {
		return value == null ? "" : threadLocalFormatter.get().format(value);
	}

	@Override
	public String toString() {
		return strValue;
	}

	public BigDecimal getValue() {
		return value;
	}

}
