/*
 * Registry of PropertyDefs keyed by property name, kept in insertion order, plus the NameFactory
 * used to parse names. Definitions whose name is inactive are skipped without notice, and the
 * category argument is not stored.
 */
package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyMetadata 
{
	private final Map<ColumnId, PropertyDef> definitions = new LinkedHashMap<ColumnId, PropertyDef>();
	private NameFactory nameFactory;
	
	public PropertyMetadata(String category) 
	{
		
	}

	public void addPropertyDef(PropertyDef def) 
	{
		if(def.getName().isActive()) 
		{
			// A second def with the same name replaces the first but keeps the original position
			// in the LinkedHashMap.
			this.definitions.put(def.getName(), def);
		}
	}
	
	public PropertyDef getPropertyDef(ColumnId name) 
	{
		return this.definitions.get(name);
	}
	
	/**
	 * A live view of the map's values, in registration order.
	 */
	public Collection<PropertyDef> getPropertyDefs() 
	{
		return this.definitions.values();
	}

	public NameFactory getNameFactory() 
	{
		return nameFactory;
	}

	public void setNameFactory(NameFactory nameFactory) 
	{
		this.nameFactory = nameFactory;
	}
}
