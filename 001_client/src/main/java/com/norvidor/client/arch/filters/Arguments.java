/*
 * Holds the argument values of a filter as an Object array and gives them value semantics: equals
 * and hashCode compare the array element by element and in order, and toString joins the elements
 * with commas.
 */
package com.norvidor.client.arch.filters;

import java.math.BigDecimal;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Arguments 
{
	private static final Log log = LogFactory.getLog(Arguments.class);
	private final Object[] objs;
	
	public static final Arguments EMPTY_ARGS = new Arguments();
	public Arguments(Object... objs) 
	{
		// The array is kept as passed, not copied, so later changes to it show through here; a
		// null array is only logged.
		this.objs = objs;
		if(objs == null)
			log.warn("objs is null");
	}
	
	public Arguments(Arguments original) 
	{
		// Shallow copy: a new array, but the same element objects.
		this.objs = new Object[original.objs.length];
		System.arraycopy(original.objs, 0, objs, 0, original.objs.length);
	}
	
	public Object[] getObjs() 
	{
		return objs;
	}
	
	
	@Override
	public String toString() 
	{
		String str = "";
        // Elements are appended by string concatenation, so a null element prints as "null";
        // BigDecimals 10, 70 and 30 give "10,70,30".
        for(Object obj : objs) 
        {
        	if  (str.length() != 0) 
        		str += ",";
        	str+=obj;
        }
        return str;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(objs);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Arguments other = (Arguments) obj;
		if (!Arrays.equals(objs, other.objs))
			return false;
		return true;
	}
	
	public static void main(String[] args) 
	{
		Object[] objs = {new BigDecimal("10"), new BigDecimal("70"), new BigDecimal("30")};
		Arguments aa = new Arguments(objs);
		log.info(aa.toString());
		
	}

}
