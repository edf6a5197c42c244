package com.norvidor.client.util;

/**
 * Snapshot of the JVM heap, taken when built.
 */
public class MemStats {

	private final long max;
	private final long used;

	public MemStats() {
		Runtime rt = Runtime.getRuntime();
		this.max = rt.maxMemory();
		this.used = rt.totalMemory() - rt.freeMemory();
	}

	/**
	 * Share of the maximum heap still available, from 0 to 1 (0.15 = 15%).
	 */
	public float percentAvailable() {
		return (float) (max - used) / max;
	}

	@Override
	public String toString() {
		return "MemStats [used=" + (used >> 20) + "MB, max=" + (max >> 20) + "MB, available="
				+ Math.round(percentAvailable() * 100) + "%]";
	}
}
