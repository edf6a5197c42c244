/*
 * Holds an ordered list of Filters over the properties described by one PropertyMetadata and tests
 * PropertyBags against them; a bag passes only when every filter passes. The metadata also
 * supplies each property's ValuesFactory, which toStringArray uses to turn filter arguments into
 * strings for FilterPersister and for toList, which flattens each filter into a name/rel/args map
 * of strings. Copies share the metadata but get fresh Filter objects, and equality looks only at
 * the name and the filters.
 */
package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.common.QueryOperationType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.filters.factories.ValuesFactory;
import com.norvidor.client.arch.filters.rel.ContainsAnyOf;
import com.norvidor.client.arch.filters.rel.ContainsNoneOf;
import com.norvidor.client.arch.filters.rel.IsIn;
import com.norvidor.client.arch.filters.rel.IsNotIn;
import com.norvidor.client.arch.filters.rel.TimeRelation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterList 
{
	private static final Log log = LogFactory.getLog(FilterList.class);
	/**
	 * Optional label, null until setName is called; it takes part in equals, hashCode and
	 * toString.
	 */
	private String name;
	private final PropertyMetadata metadata;
	/**
	 * Insertion order matters: eval, toString, toList and the XML output all follow it, and the
	 * pos argument of addFilter indexes into it.
	 */
	private List<Filter> filters = new LinkedList<Filter>();
	
	public FilterList(PropertyMetadata metadata) 
	{
		this.metadata = metadata;
	}
	
	/**
	 * The metadata is shared, not copied, while each Filter is rebuilt through its copy
	 * constructor and appended in the same order.
	 */
	public FilterList(FilterList orig)
	{
		this.metadata = orig.metadata;
		this.name = orig.name;

		for(Filter filter : orig.filters)
		{
			addFilter(new Filter(filter));
		}
	}

	public String getName() 
	{
		return name;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	
	/**
	 * Linear scan comparing each filter's property name with equals; an empty list gives false.
	 */
	public boolean hasFilter(ColumnId name) {
		for(Filter filter : filters){
			if (filter.getName().equals(name))
				return true;
		}
		return false;
	}
	
	public PropertyMetadata getMetadata() 
	{
		return this.metadata;
	}
	
	/**
	 * Follows List.get, so an index outside 0 to getFilterCount()-1 raises
	 * IndexOutOfBoundsException.
	 */
	public Filter getFilterAt(int i) 
	{
		return this.filters.get(i);
	}
	
	public int getFilterCount() 
	{
		return filters.size();
	}
	
	public Collection<PropertyDef> getPropertyDefs() 
	{
		return this.metadata.getPropertyDefs();
	}
	
	public void addFilter(Filter filter) 
	{
		addFilter(filter, this.filters.size());
	}
	
	/**
	 * pos follows List.add(int, E): 0 inserts at the front and getFilterCount() appends, which is
	 * what the one-argument overload passes.
	 */
	public void addFilter(Filter filter, int pos) 
	{
		if(metadata.getPropertyDef(filter.getName()) == null) 
			new IllegalArgumentException("Property " + filter.getName() + " is not registered");
		this.filters.add(pos, filter);
	}
	
	public void removeFilter(Filter filter) 
	{
		this.filters.remove(filter);
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this FilterList directly.
	 */
	public List<Filter> getFilters() 
	{
		return this.filters;
	}

	/**
	 * Copies the other list's filter references into a new LinkedList; the Filter objects
	 * themselves are shared, and this list's metadata and name stay as they are.
	 */
	public void setFilters(FilterList filterList) 
	{
		this.filters = new LinkedList<Filter>(filterList.filters);
	}
	
	/**
	 * Uses &= rather than an early return, so every filter's apply runs even after one fails, and
	 * an empty list yields true. Each filter gets the bag's value for its own property, e.g. the
	 * demo's segment and product filters read the bag's SEGMENT and PRODUCT values.
	 */
	public boolean eval(PropertyBag bag) 
	{
		boolean result = true;
		for(Filter filter: filters) 
			result &= filter.apply(bag.getValue(filter.getName()));
		return result;
	}

	
	/**
	 * Returns a string[] version of an<b> already properly typed </b>object[] arguments
	 * based in the current property type metadata.
	 */
	public String[] toStringArray(ColumnId propName, Object[] objs)
	{
		// An unregistered propName has no factory. Without a factory, each element must be
		// non-null.
		PropertyDef def = metadata.getPropertyDef(propName);
		ValuesFactory fact = def == null ? null : def.getValuesFactory();
		// One string per element, in the same order as objs.
		String[] strs = new String[objs.length];
		for(int i=0; i < objs.length; i++) 
		{
			strs[i] = fact != null? fact.toString(objs[i]) : objs[i].toString();
		}
		return strs;
	}

	/**
	 * Built from the filters and the name only; the metadata is ignored, so lists over different
	 * metadata can be equal and hash alike.
	 */
	@Override
	public int hashCode() 
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((filters == null) ? 0 : filters.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FilterList other = (FilterList) obj;
		if (filters == null) {
			if (other.filters != null)
				return false;
		} else if (!filters.equals(other.filters))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	private static final String EOL = System.lineSeparator();
	@Override
	public String toString() 
	{
		// Yields the class name, the list name in parentheses and " [", then one indented line per
		// filter, each followed by the platform line separator, and a closing "]".
		String str = this.getClass().getSimpleName() + "(" + this.name + ") [" + EOL;
		for(Filter filter : filters) 
			str += "    " + filter + EOL;
		str+="]";
		return str;
	}
	
	/**
	 * Both mappers must be non-null because each is queried for every filter; a key with no entry
	 * falls back to the raw string. The result holds one map per filter, in list order, each with
	 * the keys name, rel and args.
	 */
	public final List<Map<String, String>> toList(Map<String, String> nameMapper, Map<String, String> valueMapper) 
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for(Filter filter : filters) 
		{
			Map<String, String> map = new HashMap<String, String>();
			String rawName = filter.getName().toString();
			String mappedName = nameMapper.get(rawName);
			mappedName = mappedName != null? mappedName : rawName;
			map.put("name", mappedName);
			map.put("rel", filter.getRelation().toString());
			String args = null;
			
			
			// Time relations convert only the first argument, through the relation and the
			// filter's definition; any further arguments are ignored, and a null result becomes
			// "null".
			if(filter.getRelation() instanceof TimeRelation)
			{
				String timeStr = "" + filter.getArgs().getObjs()[0];
				TimeRelation tr = (TimeRelation)filter.getRelation();
				args = "" + tr.getDateTime(filter.getDef(), timeStr);	
			}
			else
			{
				String[] strs = toStringArray(filter.getName(), filter.getArgs().getObjs());
				
				// hack para órdenes
				if("OP_TYPE".equals(filter.getDef().getName().name()))
				{
					// ContainsAnyOf and ContainsNoneOf are reported as IsIn and IsNotIn. The
					// arguments are replaced by every QueryOperationType display value that
					// contains the whole argument text, in values() order; e.g. arguments A and B
					// are matched as the single text "A,B".
					if(filter.getRelation().equals(new ContainsAnyOf()))
					{
						map.put("rel", new IsIn().toString());
						strs = toStringArray(filter.getName(), Arrays.stream(QueryOperationType.values()).map(QueryOperationType::getDisplayValue).filter(v->v.contains(filter.getArgs().toString())).toArray());
					}
					else if(filter.getRelation().equals(new ContainsNoneOf()))
					{
						map.put("rel", new IsNotIn().toString());
						strs = toStringArray(filter.getName(), Arrays.stream(QueryOperationType.values()).map(QueryOperationType::getDisplayValue).filter(v->v.contains(filter.getArgs().toString())).toArray());
					}
				}
				
				// Each argument string is swapped for its valueMapper entry when one exists, then
				// all are joined with commas.
				String[] mappedStrs = new String[strs.length];
				for (int i = 0; i < strs.length; i++) 
				{
					String mapped = valueMapper.get(strs[i]);
					mappedStrs[i] = mapped != null ?  mapped : strs[i];  
				}
				args = String.join(",", mappedStrs); 
			}
			
			
			map.put("args", args);
			result.add(map);
		}

		return result;
	}
	
	
	/**
	 * Demo run: builds a segment filter with the first legal relation of its type and a
	 * ContainsAnyOf product filter, then evaluates a bag that holds one segment and product
	 * DOAgo17 and logs the result.
	 */
	public static void main(String[] args) {
		
		System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/user/ETrader-ROFX/config");
    	System.setProperty("ar.com.primary.oasis.images", "/home/user/gitdev/etrader/etrader-gui/src/main/resources");
		
    	PropertyMetadata propMetadata = MetadataTester.createTestMetadata();
		// The list gets its own metadata instance, separate from propMetadata, whose definitions
		// build the filters.
		FilterList filterSet = new FilterList(MetadataTester.createTestMetadata());
		
		PropertyDef segmentDef = propMetadata.getPropertyDef(TableProductProp.SEGMENT);
		Filter segmentFilter = new Filter(segmentDef);
		filterSet.addFilter(segmentFilter);
		
		PropertyDef productDef = propMetadata.getPropertyDef(TableProductProp.PRODUCT);
		Filter productFilter = new Filter(productDef);
		filterSet.addFilter(productFilter);
		
		Segment monedas = Segment.newSegment("DDF", "ROFX");
		Segment agro = Segment.newSegment("DDA", "ROFX");
		
		PropertyType propType = propMetadata.getPropertyDef(TableProductProp.SEGMENT).getType();
		segmentFilter.setRelation(propType.getLegalRelations().iterator().next());
		segmentFilter.setArgs(new Arguments(agro, monedas));
		
		productFilter.setRelation(new ContainsAnyOf());
		productFilter.setArgs(new Arguments("DOAgo17","DOSep17"));
		
		SimplePropertyBag contract = new SimplePropertyBag();
		contract.setValue(TableProductProp.SEGMENT, monedas);
		contract.setValue(TableProductProp.PRODUCT, "DOAgo17");
		
		
		log.info(filterSet);
		log.info(contract);
		log.info("contract filters ? " + filterSet.eval(contract));
	}

}
