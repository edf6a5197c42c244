package com.norvidor.client.services.products.manager;

import com.norvidor.client.arch.common.product.ProductProperty;

/**
 * Incremental change to a Product property, wrapping an old and a new value for it.
 */
public class ProductPropertyChange
{
	private final ProductProperty propName;
	/**
	 * All fields are final and set once, so a change never changes after construction.
	 */
	private final Object oldValue;
	private final Object newValue;
	
	public ProductPropertyChange( final ProductProperty name, final Object oldValue, final Object newValue)
	{
		this.propName = name;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	/**
	 * True when both values are null or old equals new; a null paired with a non-null gives false.
	 */
	public boolean same()
	{
		if( oldValue == null && newValue == null)
			return true;
		
		if( oldValue != null && oldValue != null)
			return oldValue.equals( newValue);
		
		return false;
	}
	/**
	 * Returns true if the old and new values are not null and are not equal.
	 * @return whether the value changed
	 */
	public boolean valueChanged()
	{
		return (oldValue != null && newValue != null) && !oldValue.equals( newValue);
	}
	
	public ProductProperty getPropName()
	{
		return this.propName;
	}
	
	public Object getOldValue()
	{
		return this.oldValue;
	}
	
	public Object getNewValue()
	{
		return this.newValue;
	}
	
	/**
	 * New value only, or an empty string when it is null.
	 */
	public String toString0()
	{
		return newValue != null ? newValue.toString(): "";
	}
	
    @Override
    public String toString()
    {
    	return toFullString();
    }
	
    public String toFullString()
    {
    	return "[" + this.propName + "='" + oldValue + "'/'" + newValue + "']";
    }
}
