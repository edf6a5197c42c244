package com.norvidor.client.tuning.strategies;

import com.norvidor.client.tuning.Parameter;
import com.norvidor.client.tuning.Strategy;

import java.util.Collection;
import java.util.Collections;

/**
 * A Strategy pattern for LRU - Least Recently Used.
 */
public class LRU extends Strategy {
	/**
	 * Maximum size supported by LRU.
	 */
	public static final Parameter MAX_SIZE = new Parameter("maxSize", Integer.class);

	public void setMaxSize(Integer value)
	{
		setValue(MAX_SIZE, value);
	}

	public Integer getmaxSize()
	{
		// Null until setMaxSize is called.
		return (Integer) getValue(MAX_SIZE);
	}

	@Override
	public Collection<Parameter> getDefinedParameters() {
		// The only parameter; the returned list cannot be modified.
		return Collections.singletonList(MAX_SIZE);
	}
}
