/*
 * Declares the allocation service contract: sending allocation and give-up confirmation requests,
 * publishing an allocation request event, and keeping two lookups keyed by allocation request id,
 * one to the order being allocated and one to the request's allocation type.
 */
package com.norvidor.client.services.allocations.interfaces;

import com.norvidor.client.arch.common.order.AllocationRequest;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.events.external.AllocationType;

import java.util.Map;

public interface AllocationsService extends Service {

    public static final String SERVICE_NAME = "AllocationsService";

    public void sendRequestForTradesAllocations(String requestId);
    public void sendRequestForTradesGiveups(String requestId);
    public void sendAllocationRequestEvtFor(AllocationRequest request, AllocationType trdType);

    public void addReqIdFor(String allocReqID, ToAllocateOrder order);
    public ToAllocateOrder getOrderForAllocReqIdFor(String allocReqID);
    /**
     * Exposes the whole id-to-order lookup rather than a single entry.
     */
    public Map<String, ToAllocateOrder> getAllReqIdByOrder();

    public void addReqIdFor(String allocReqID, AllocationType type);
    public AllocationType getRequestTypeForAllocReqId(String allocReqID);
}
