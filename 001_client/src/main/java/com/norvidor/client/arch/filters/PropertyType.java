/*
 * Defines which filter relations each kind of property may use. Each constant passes its relation
 * instances to the constructor, which keys them by simple class name in declared order.
 * getLegalRelations lists them for choosing, and getRelation looks one up by that name. The
 * relation instances are created once per constant and shared by every caller.
 */
package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.filters.rel.After;
import com.norvidor.client.arch.filters.rel.All;
import com.norvidor.client.arch.filters.rel.Before;
import com.norvidor.client.arch.filters.rel.ContainsAnyOf;
import com.norvidor.client.arch.filters.rel.ContainsNoneOf;
import com.norvidor.client.arch.filters.rel.DoesNotEqual;
import com.norvidor.client.arch.filters.rel.Equals;
import com.norvidor.client.arch.filters.rel.GreaterThan;
import com.norvidor.client.arch.filters.rel.IsIn;
import com.norvidor.client.arch.filters.rel.IsNotIn;
import com.norvidor.client.arch.filters.rel.LessThan;
import com.norvidor.client.arch.filters.rel.Relation;
import com.norvidor.client.arch.filters.rel.TimeEquals;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public enum PropertyType {

	Numeric(
		new Equals(),
		new DoesNotEqual(),
		new GreaterThan(),
		new LessThan(),
		new All()
	),

	Time(
		new TimeEquals(),
		new Before(),
		new After(),
		new All()
	),

	TimeDate(
		new TimeEquals(),
		new Before(),
		new After(),
		new All()
	),
	
	Date(
		new TimeEquals(),
		new Before(),
		new After(),
		new All()
	),
	
	Other(
		new IsIn(),
		new IsNotIn(),
		new All()
	),

	String(
		new IsIn(),
		new IsNotIn(),
		new ContainsAnyOf(),
		new ContainsNoneOf(),
		new All()
	);

	/**
	 * LinkedHashMap keeps the declared order, so All comes last in each constant's list.
	 */
	private final Map<String, Relation> legalRelations = new LinkedHashMap<>();
	
	PropertyType(Relation...rels) {
		for(Relation rel : rels) {
			// The key is the simple class name, e.g. "GreaterThan"; a second relation of the same
			// class would replace the first.
			legalRelations.put(rel.getClass().getSimpleName(), rel);
		}
	}
	
	public Collection<Relation> getLegalRelations() {
		return legalRelations.values();
	}
	
	public Relation getRelation(String name) {
		// Returns null for a name not registered on this constant, e.g. "Before" asked of Numeric.
		return legalRelations.get(name);
	}

}
