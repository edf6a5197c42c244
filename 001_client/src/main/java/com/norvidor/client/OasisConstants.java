package com.norvidor.client;

import com.norvidor.client.arch.common.price.Price;

import java.math.BigDecimal;

/**
 * Shared constant values; every field is static final and set when the class loads, and EOL comes
 * from the running system.
 */
public class OasisConstants {

	public static final int DECIMALS_DEFAULT = 3;

	public static final int EXTENDED_SCALE_DECIMALS = 2;

	public static final Price ONE_HUNDRED = new Price(new BigDecimal("100"));

	/**
	 * User property to control activation of the "cancel on disconnect" feature.
	 */
	public static final String ENABLE_CANCEL_ON_DISCONNECT_FEATURE = "enableCancelOnDisconnectFeature";

	/**
	 * System-dependent end-of-line marks (EOL)
	 *
	 * (useful to avoid "magic strings" scattered around the code base)
	 */
	public static final String EOL = System.lineSeparator();

}
