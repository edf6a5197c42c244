/*
 * Holds either a single ContractType or the shared ALL instance, whose type is null and which
 * stands for every type. This lets one list offer both choices, with names and titles taken from
 * ContractTypeHelper.
 */
package com.norvidor.client.arch.common.contractTypes;

import ar.com.primary.model.enums.ContractType;

public class ContractTypeWrapper {

	public static final ContractTypeWrapper ALL = new ContractTypeWrapper();
	private final ContractType type;
	private final boolean all;

	public static ContractTypeWrapper wrap(ContractType type) {
		return type == null ? ALL : new ContractTypeWrapper(type);
	}
	
	public static ContractTypeWrapper wrapperFromName(String name) {
		// Any name other than ALL_TYPES goes to ContractType.valueOf, which throws for an unknown
		// name or a null one.
		return ContractTypeHelper.ALL_NAME.equals(name) ? ALL : new ContractTypeWrapper(ContractType.valueOf(name));
	}
	
	private ContractTypeWrapper(ContractType type) {
		this.type = type;
		this.all = false;
	}
	
	private ContractTypeWrapper() {
		this.type = null;
		this.all = true;
	}
	
	public String getName() {
		return type != null ? type.name() : ContractTypeHelper.ALL_NAME;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (all ? 1231 : 1237);
		// Uses the same two fields as equals; 1231 and 1237 are the values Boolean.hashCode gives
		// for true and false.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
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
		ContractTypeWrapper other = (ContractTypeWrapper) obj;
		if (all != other.all)
			return false;
		// Enum constants are singletons, so identity comparison is enough here.
		if (type != other.type)
			return false;
		return true;
	}

	public ContractType getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return ContractTypeHelper.getTitle(type);
	}
}
