/*
 * Converts a FilterList to and from a dom4j element: a filterList element with a name attribute
 * and one filter child per filter, whose name, rel and args attributes hold the property name, the
 * relation's string form and the comma-joined argument strings. Writing uses
 * FilterList.toStringArray, and reading uses the metadata's NameFactory, RelationFactory and each
 * property's ValuesFactory, so the string forms on both sides must agree for a list to round-trip.
 */
package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.filters.factories.RelationFactory;
import com.norvidor.client.arch.filters.factories.ValuesFactory;
import com.norvidor.client.arch.filters.rel.Relation;

import java.util.Iterator;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FilterPersister 
{
	public static final String FILTER_LIST_ELEMENT = "filterList";
	public static final String FILTER_LIST_NAME_ATTR = "name";
	public static final String FILTER_ELEMENT = "filter";
	public static final String FILTER_NAME_ATTR = "name";
	public static final String FILTER_REL_ATTR = "rel";
	public static final String FILTER_ARGS_ATTR = "args";
	
	public static final String TEMPLATES_ELEMENT = "templates";
	public static final String CATEGORY_ELEMENT = "category";
	public static final String CATEGORY_NAME_ATTR = "name";
	
	/**
	 * Each attribute is written only when its value is present, args only when there is at least
	 * one argument, and filter children keep the list's order.
	 */
	public static <K> Element toXML(FilterList filterList) 
	{
		Element filterListElement = DocumentHelper.createElement(FILTER_LIST_ELEMENT);
		filterListElement.addAttribute(FILTER_LIST_NAME_ATTR, filterList.getName());
		for(Filter filter : filterList.getFilters()) 
		{
			Element filterElement = filterListElement.addElement(FILTER_ELEMENT);
			if(filter.getName() != null)
				filterElement.addAttribute(FILTER_NAME_ATTR, filter.getName().toString());
			if(filter.getRelation() != null) 
				filterElement.addAttribute(FILTER_REL_ATTR, filter.getRelation().toString());
			if(filter.getArgs() != null && filter.getArgs().getObjs().length > 0) 
			{
				String[] strs = filterList.toStringArray(filter.getName(), filter.getArgs().getObjs());
				String args = concat(strs);
				filterElement.addAttribute(FILTER_ARGS_ATTR, args);
			} 
		}

		return filterListElement;
	}
	
	/**
	 * Joins with commas without escaping, and fromXML splits on every comma; e.g. ["a","b"]
	 * becomes "a,b" and reads back as two values.
	 */
	private static String concat(String[] args) 
	{
		StringBuilder sb = new StringBuilder();
		for(String value : args) 
		{
			if(sb.length() != 0)
				sb.append(",");   
			sb.append(value);
		}
        return sb.toString();
	}

	/**
	 * meta needs a NameFactory whenever a filter element has a name attribute; a name with no
	 * registered definition gives a Filter built from a null def.
	 */
	public static FilterList fromXML(Element filterListElement, PropertyMetadata meta) 
	{
		FilterList filterList = new FilterList(meta);
		filterList.setName(filterListElement.attributeValue(FILTER_LIST_NAME_ATTR));
		
		Iterator<Element> it = filterListElement.elementIterator(FILTER_ELEMENT);
		while(it.hasNext()) 
		{
			Element filterElement = it.next();
			
			String name = filterElement.attributeValue(FILTER_NAME_ATTR);
			ColumnId propName = name == null? null : meta.getNameFactory().valueOf(name);
			PropertyDef def = meta.getPropertyDef(propName);
			Filter filter = new Filter(def);
			
			// An absent or empty rel attribute leaves the filter's relation unset.
			String relClassName = filterElement.attributeValue(FILTER_REL_ATTR);
			if(relClassName != null && !relClassName.isEmpty())  
			{
				Relation rel = relClassName == null ? null : RelationFactory.valueOf(relClassName);
				filter.setRelation(rel);
			}
			
			String value = filterElement.attributeValue(FILTER_ARGS_ATTR);
			String[] strs = null;
			if(value != null && !value.isEmpty()) 
			{
				// Example: args "a,b" yields two strings, each turned into a typed value by the
				// property's factory when one exists.
				strs = value.split(",");
				// An element with args that names no registered property keeps its values as
				// strings.
				ValuesFactory factory = def == null ? null : def.getValuesFactory();
				Object[] objs = new Object[strs.length];
				for(int i=0; i < strs.length; i++) 
				{
					objs[i] = factory != null ? factory.valueOf(strs[i]) : strs[i];
				}
				filter.setArgs(new Arguments(objs));
			}
			
			// Filters are appended in document order.
			filterList.addFilter(filter);
		} 
		return filterList;
	}
}
