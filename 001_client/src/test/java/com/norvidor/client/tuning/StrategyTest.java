package com.norvidor.client.tuning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvidor.client.tuning.strategies.LRU;

import org.junit.jupiter.api.Test;

class StrategyTest {

	/** A value of the parameter's declared type is kept; one of another type is refused. */
	@Test
	void valueIsCheckedAgainstTheParameterType() {
		LRU lru = new LRU();
		lru.setMaxSize(100);
		assertEquals(Integer.valueOf(100), lru.getmaxSize());
		assertThrows(IllegalArgumentException.class, () -> lru.setValue(LRU.MAX_SIZE, "100"));
	}
}
