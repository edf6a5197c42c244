/*
 * Checks Size.isLessOrEqual on values of different scale. 1.0 against 1.00 must hold, which
 * BigDecimal.equals alone would not give. 2 and 0.99 test each side of that boundary.
 */
package com.norvidor.client.arch.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** Sizes compare by value, whatever their decimal places. */
class SizeTest {

	@Test
	void equalValuesOfDifferentScaleAreLessOrEqual() {
		Size one = new Size(new BigDecimal("1.0"));
		assertTrue(one.isLessOrEqual(new Size(new BigDecimal("1.00"))));
		assertTrue(one.isLessOrEqual(new Size(new BigDecimal("2"))));
		assertFalse(one.isLessOrEqual(new Size(new BigDecimal("0.99"))));
	}
}
