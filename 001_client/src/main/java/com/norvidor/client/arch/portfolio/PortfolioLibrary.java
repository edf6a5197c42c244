/*
 * Holds portfolios in a map keyed by name, where storing under an existing name replaces the
 * previous entry. store can first keep a backup of the replaced portfolio under a localized prefix
 * plus the name. The name lists come back sorted, optionally split by each portfolio's readonly
 * flag.
 */
package com.norvidor.client.arch.portfolio;

import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.i18n.Lang;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioLibrary implements ConfigurableInterface {
	private static final Log log=LogFactory.getLog(PortfolioLibrary.class);
	
	public static final String NAME_PREFIX_KEY = "NAME_PREFIX";
	private Map<String, Portfolio> portfolios = new HashMap<>();
	
	public PortfolioLibrary() {
	}

	public void store(Portfolio pf) {
		store(pf, false);
	}
	
	public void store(Portfolio pf, boolean renameOriginal) {
		if (renameOriginal) {
			/*
			 * Keep a copy of the existing pf with this name under a prefixed
			 * name, unless such a copy already exists.
			 */
			Portfolio original = get(pf.getName());
			if (original != null) {
				// Example: with prefix P, replacing Tech backs the old portfolio up as PTech.
				String prefix = Lang.instance().getLocalString(getClass(), NAME_PREFIX_KEY);
				String copyName = prefix + pf.getName();
				// An existing backup is kept, so only the first replaced version is preserved; the
				// backup copy is writable.
				if (get(copyName)==null) {
					Portfolio copy = original.copyTo(prefix + pf.getName());
					store(copy); // without renaming it
				}
			}
		}

		// Runs after any backup, so the new portfolio overwrites the old entry under its own name.
		portfolios.put(pf.getName(), pf);
		log.info("stored portfolio : "+pf);
	}

	public Portfolio get(String name) {
		return portfolios.get(name);
	}

	public Portfolio remove(String name) {
		return portfolios.remove(name);
	}

	@Override
	public String getConfigurableName() {
		return this.getClass().getSimpleName();
	}

	public Collection<Portfolio> getPortfolios() {
		return Collections.unmodifiableCollection(portfolios.values());
	}

	/**
	 * Return a sorted list
	 */
	public List<String> getPortfolioNames() {
		return portfolios.keySet().stream().sorted().collect(Collectors.toList());
	}

	public int size() {
		return portfolios.size();
	}

	/**
	 * Counts the portfolios that are not frozen; it returns long because Stream.count does.
	 */
	public long writableSize() {
		return portfolios.values().stream().filter(pf -> !pf.isReadonly()).count();
	}

	/**
	 * Return a sorted list
	 */
	public List<String> getWritablePortfolioNames() {
		return portfolios.values().stream().filter(pf -> !pf.isReadonly()).map(pf -> pf.getName())
				.sorted().collect(Collectors.toList());
	}

	/**
	 * Return a sorted list.
	 */
	public List<String> getReadonlyPortfolioNames() {
		return portfolios.values().stream().filter(pf -> pf.isReadonly()).map(pf -> pf.getName())
				.sorted().collect(Collectors.toList());
	}

}
