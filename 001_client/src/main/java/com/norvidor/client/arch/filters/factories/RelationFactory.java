/*
 * Creates a relation from its simple class name by loading that class from the Relation package
 * and calling its no-argument constructor.
 */
package com.norvidor.client.arch.filters.factories;

import com.norvidor.client.arch.filters.rel.Relation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RelationFactory {

	private final static Log log = LogFactory.getLog(RelationFactory.class);
	
	private static final String packageName = Relation.class.getPackage().getName(); 
	
	public static Relation valueOf(String name ) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Relation> clazz = (Class<? extends Relation>)Class.forName(packageName+"."+name);
			return clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			// A missing class or a failed construction is logged and null is returned.
			log.error("", e);
			return null;
		}
	}

}
