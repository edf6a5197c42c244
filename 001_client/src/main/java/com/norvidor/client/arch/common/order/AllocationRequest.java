/*
 * Pairs one trade order with a list of allocation orders. The list starts empty and is returned as
 * is, so callers fill it by adding to it.
 */
package com.norvidor.client.arch.common.order;

import java.util.LinkedList;
import java.util.List;

public class AllocationRequest {

	private final ToAllocateOrder trade;
	private final List<ToAllocateOrder> allocations;

	public AllocationRequest(ToAllocateOrder trade) {
		this.trade = trade;
		this.allocations = new LinkedList<ToAllocateOrder>();			
	}

	public ToAllocateOrder getTrade() {
		return trade;
	}

	public List<ToAllocateOrder> getAllocations() {
		return allocations;
	}
}
