package com.norvidor.client.arch.common;

/**
 * A market an order was sent to. Equal when id and name are equal.
 */
public class Exchange {

	private final String id;
	private final String name;

	public Exchange(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public int hashCode() {
		return 31 * (id == null ? 0 : id.hashCode()) + (name == null ? 0 : name.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Exchange other = (Exchange) obj;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (name == null ? other.name == null : name.equals(other.name));
	}
}
