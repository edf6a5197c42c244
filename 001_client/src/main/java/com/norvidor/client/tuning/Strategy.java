package com.norvidor.client.tuning;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Strategy is a set of typed Parameters with their values.
 */
public abstract class Strategy {

	/**
	 * Map of parameters to values. Auto sorted so that the parameters are always presented in the
	 * same order.
	 */
	private final Map<Parameter, Object> parameters = new TreeMap<Parameter, Object>();

	/**
	 * Defines a Parameter for this Strategy
	 *
	 * @param param Parameter
	 */
	public void addParameter(Parameter param)
	{
		// The value starts as null, so a defined but unset parameter reads the same as an
		// undefined one, and adding it again resets its value. The TreeMap needs Parameter to be
		// comparable, otherwise put throws ClassCastException.
		parameters.put(param, null);
	}

	/**
	 * Gets the value of a Parameter
	 *
	 * @param param Parameter
	 * @return Object
	 */
	public Object getValue(Parameter param)
	{
		return parameters.get(param);
	}

	/**
	 * Sets the value of a Parameter
	 *
	 * @param param Parameter
	 * @param value Object
	 */
	public void setValue(Parameter param, Object value)
	{
		if ((value != null) && (value.getClass() != param.getType()))
		{
			throw new IllegalArgumentException("Expected " + param.getType() + " value, got " + value.getClass());
		}

		// Setting a value also defines the parameter if addParameter was never called.
		parameters.put(param, value);
	}

	/**
	 * Gets the collection of defined Parameters for this Strategy
	 *
	 * @return Collection
	 */
	public abstract Collection<Parameter> getDefinedParameters();
}
