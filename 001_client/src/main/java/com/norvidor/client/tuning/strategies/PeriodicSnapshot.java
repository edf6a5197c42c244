/*
 * Holds one Integer parameter, period, in the Strategy parameter map; getPeriod returns null until
 * setPeriod stores a value.
 */
package com.norvidor.client.tuning.strategies;

import com.norvidor.client.tuning.Parameter;
import com.norvidor.client.tuning.Strategy;

import java.util.Collection;
import java.util.Collections;

/**
 * Periodic snapshot strategy.
 */
public class PeriodicSnapshot extends Strategy {

	public static final Parameter PERIOD = new Parameter("period", Integer.class);

	public void setPeriod(Integer value)
	{
		setValue(PERIOD, value);
	}

	public Integer getPeriod()
	{
		return (Integer) getValue(PERIOD);
	}

	@Override
	public Collection<Parameter> getDefinedParameters() {
		// This is the only parameter the strategy reports.
		return Collections.singletonList(PERIOD);
	}
}
