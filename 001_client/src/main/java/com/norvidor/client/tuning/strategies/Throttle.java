/*
 * Holds one Integer parameter, delay, in the Strategy parameter map; getDelay returns null until
 * setDelay stores a value.
 */
package com.norvidor.client.tuning.strategies;

import com.norvidor.client.tuning.Parameter;
import com.norvidor.client.tuning.Strategy;

import java.util.Collection;
import java.util.Collections;

/**
 * Delay strategy.
 */
public class Throttle extends Strategy {

	public final static Parameter DELAY = new Parameter("delay", Integer.class);

	public void setDelay(Integer value)
	{
		setValue(DELAY, value);
	}

	public Integer getDelay()
	{
		return (Integer) getValue(DELAY);
	}

	@Override
	public Collection<Parameter> getDefinedParameters() {
		// This is the only parameter the strategy reports.
		return Collections.singletonList(DELAY);
	}
}
