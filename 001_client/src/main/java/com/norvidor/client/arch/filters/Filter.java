package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.filters.rel.Relation;

/**
 * One filter of a FilterList: a property (by its definition), a relation and the arguments.
 * A filter being edited may still lack any of them.
 */
public class Filter {

	private PropertyDef def;
	private Relation relation;
	private Arguments args;

	public Filter() {
	}

	public Filter(PropertyDef def) {
		this.def = def;
	}

	/**
	 * Copy: shares the definition and relation, copies the arguments.
	 */
	public Filter(Filter orig) {
		this.def = orig.def;
		this.relation = orig.relation;
		this.args = orig.args == null ? null : new Arguments(orig.args);
	}

	/**
	 * The property name, null while no property is chosen.
	 */
	public ColumnId getName() {
		return def == null ? null : def.getName();
	}

	public PropertyDef getDef() {
		return def;
	}

	public void setDef(PropertyDef def) {
		this.def = def;
	}

	public Relation getRelation() {
		return relation;
	}

	public void setRelation(Relation relation) {
		this.relation = relation;
	}

	public Arguments getArgs() {
		return args;
	}

	public void setArgs(Arguments args) {
		this.args = args;
	}

	/**
	 * Evaluates the relation on the value with this filter's arguments (none when unset).
	 */
	public boolean apply(Object value) {
		return relation.eval(def, value, args == null ? new Object[0] : args.getObjs());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((args == null) ? 0 : args.hashCode());
		result = prime * result + ((def == null) ? 0 : def.hashCode());
		result = prime * result + ((relation == null) ? 0 : relation.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Filter other = (Filter) obj;
		return (def == null ? other.def == null : def.equals(other.def))
				&& (relation == null ? other.relation == null : relation.equals(other.relation))
				&& (args == null ? other.args == null : args.equals(other.args));
	}

	/**
	 * For example "PRODUCT IsIn [A,B]".
	 */
	@Override
	public String toString() {
		return getName() + " " + relation + " [" + args + "]";
	}
}
