/*
 * Checks MathUtils.esDivisible, which tells whether a float value is a whole number of ticks, and
 * cantDecimales, which counts a float's decimals.
 */
package com.norvidor.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The tick rule that order prices and sizes are checked against. */
class MathUtilsTest {

	@Test
	void priceIsOnTickOnlyWhenItDividesExactly() {
		assertTrue(MathUtils.esDivisible(1.5f, 0.5f));
		// 120.25 is 2405 ticks of 0.05, so it passes despite float rounding.
		assertTrue(MathUtils.esDivisible(120.25f, 0.05f));
		assertFalse(MathUtils.esDivisible(1.55f, 0.1f), "more decimals than the tick");
		// 1.3 / 0.5 = 2.6, which is not a whole number of ticks.
		assertFalse(MathUtils.esDivisible(1.3f, 0.5f));
		assertFalse(MathUtils.esDivisible(1f, 0f), "a zero tick divides nothing");
	}

	@Test
	void decimalsIgnoreOneTrailingZero() {
		assertEquals(0, MathUtils.cantDecimales(2.0f));
		assertEquals(2, MathUtils.cantDecimales(0.05f));
	}
}
