/*
 * Reports a latency value to the queue monitor. size always returns -1 and started always returns
 * true. latency is volatile, so readers on other threads see the last value set.
 */
package com.norvidor.client.arch.eventing;

import com.norvidor.client.util.fixmq.QueueMonitor;

public class OasisEventQueue implements QueueMonitor.Monitorable {
	private volatile long latency;
	
	@Override
	public int size() {
		return -1;
	}

	@Override
	public String getName() {
		return "OasisEventQueue";
	}

	@Override
	public boolean started() {
		return true;
	}

	@Override
	public String getSettings() {
		return "latency=" + latency;
	}
	
	public long getLatency() {
		return latency;
	}

	public void setLatency(long latency) {
		this.latency = latency;
	}

}
