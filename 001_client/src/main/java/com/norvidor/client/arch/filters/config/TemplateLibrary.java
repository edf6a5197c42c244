/*
 * Stores named filter lists grouped by category in a two-level map. store creates a category on
 * first use, get and remove look up by category then by name, and getCategory gives the
 * per-category map or an empty one. It registers for configuration under its simple class name.
 */
package com.norvidor.client.arch.filters.config;

import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateLibrary implements ConfigurableInterface {

	private final static Log log = LogFactory.getLog(TemplateLibrary.class);
	
	/**
	 * The outer key is the category and the inner key is the template name.
	 */
	private Map<String, Map<String, FilterList>> filterLists = new HashMap<String, Map<String, FilterList>>();
	
	public void store(FilterList filterList, String name, String category) {
		Map<String, FilterList> map = filterLists.get(category);
		if(map==null) {
			map = new HashMap<String, FilterList>();
			filterLists.put(category, map);
		}
		// Storing an existing name in the same category replaces the earlier list.
		map.put(name, filterList);
		log.info("stored template : "+name);
	}
	
	public FilterList get(String templateName, String category) {
		Map<String, FilterList> map = filterLists.get(category);
		// Null when either the category or the name is absent.
		return map==null ? null : map.get(templateName);
	}

	public FilterList remove(String name, String category) {
		Map<String, FilterList> map = filterLists.get(category);
		// Returns the removed list, or null when nothing was stored under that category and name;
		// an emptied category stays registered.
		return map==null ? null : map.remove(name);
	}
	
	@Override
	public String getConfigurableName() {
		return getClass().getSimpleName();
	}

	public Set<String> getCategories() {
		return filterLists.keySet();
	}
	
	public Map<String, FilterList> getCategory(String name) {
		// Gives an immutable empty map for an unknown category, so callers need no null check.
		return filterLists.containsKey(name)?filterLists.get(name):Collections.<String, FilterList>emptyMap();
	}

}
