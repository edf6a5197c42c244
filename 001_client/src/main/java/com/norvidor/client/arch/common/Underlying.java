package com.norvidor.client.arch.common;

/**
 * The underlying symbol of a group of instruments, within a segment (given by id). Equality uses
 * symbol and segment, as sets and lists of underlyings are matched with contains.
 */
public class Underlying {

	/**
	 * Pseudo underlying standing for every underlying in view filters, like Segment.ALL_SEGMENTS.
	 */
	public static final Underlying ALL_UNDERLYINGS = new Underlying("ALL", "");

	public final String symbol;
	private final String segment;

	public Underlying(String symbol, String segment) {
		this.symbol = symbol;
		this.segment = segment;
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * The segment id.
	 */
	public String getSegment() {
		return segment;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((segment == null) ? 0 : segment.hashCode());
		result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Underlying other = (Underlying) obj;
		return (symbol == null ? other.symbol == null : symbol.equals(other.symbol))
				&& (segment == null ? other.segment == null : segment.equals(other.segment));
	}

	/**
	 * The symbol, as shown in the underlying lists.
	 */
	@Override
	public String toString() {
		return symbol;
	}
}
