/*
 * Keeps allocation request ids mapped to orders and to allocation types, and turns service calls
 * into events sent through the shared EventDispatcher. The two public request methods build a
 * ConfirmationAllocationRequestEvent flagged as either allocation or give-up and stamped with the
 * logged-in user's name and the request id. sendAllocationRequestEvtFor wraps an AllocationRequest
 * in an AllocationRequestEvent instead. start only reports readiness, while stop reports the stop
 * and then empties both maps, so ids registered before a restart are lost.
 */
package com.norvidor.client.services.allocations.manager;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.arch.common.order.AllocationRequest;
import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.eventing.EventDispatcher;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.communications.ConnectionException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.AllocationRequestEvent;
import com.norvidor.client.events.external.AllocationType;
import com.norvidor.client.events.external.ConfirmationAllocationRequestEvent;
import com.norvidor.client.services.allocations.interfaces.AllocationsService;
import com.norvidor.client.services.useraccounts.interfaces.UserService;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Central location for all allocation info
 */
public class AllocationsManager extends DefaultServiceImpl implements AllocationsService {

    private static final Log log = LogFactory.getLog(AllocationsManager.class);

    /**
     * Plain HashMaps with no synchronization; getAllReqIdByOrder hands this same map to callers,
     * so any change they make shows up here too.
     */
    private HashMap<String, ToAllocateOrder> allReqIdByOrder = null;
    private Map<String, AllocationType> allReqIdRequestType = null;

    public AllocationsManager() {
        allReqIdByOrder = new HashMap<>();
        allReqIdRequestType = new HashMap<>();
    }

    @Override
    public void addReqIdFor(String allocReqID, ToAllocateOrder order) {
        allReqIdByOrder.put(allocReqID, order);
    }

    @Override
    public ToAllocateOrder getOrderForAllocReqIdFor(String allocReqID) {
        return allReqIdByOrder.get(allocReqID);
    }

    @Override
    public void addReqIdFor(String allocReqID, AllocationType type) {
        allReqIdRequestType.put(allocReqID, type);
    }

    /**
     * The result depends only on the id's prefix, for example "AL42" gives Allocation and "GU42"
     * gives GiveUp; a null id throws NullPointerException.
     */
    @Override
    public AllocationType getRequestTypeForAllocReqId(String allocReqID) {
        // Request ids prefixed with "AL" are allocations, anything else is a give-up
        return allocReqID.startsWith("AL") ? AllocationType.Allocation : AllocationType.GiveUp;
    }

    public void subscribeEvents() {

    }

    public void unsubscribeEvents() {

    }

    protected void initHandlers() {

    }

    private void requestAllocations(String requestId) {

        String exchange = null;
        String username = getLoggedUser();

        ConfirmationAllocationRequestEvent care =
                new ConfirmationAllocationRequestEvent(exchange, username);
        // Only the allocation flag is set, which is what tells this request apart from the give-up
        // one built in requestGiveups.
        care.setAllocation(true);
        care.setRequestId(requestId);

        sendEvent(care);

    }

    private void requestGiveups(String requestId) {

        String exchange = null;
        String username = getLoggedUser();

        ConfirmationAllocationRequestEvent care =
                new ConfirmationAllocationRequestEvent(exchange, username);
        care.setGiveup(true);
        care.setRequestId(requestId);

        sendEvent(care);
    }

    /**
     * Returns the current user's name, or an empty string when no user is logged in or the user
     * service cannot be obtained; the ServiceException is logged, not rethrown, so the request is
     * still sent.
     */
    private String getLoggedUser() {

        try {
            UserService usrSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
            User loggedUser = usrSrv.getCurrentUser();
            if (loggedUser == null) {
                return "";
            } else {
                return loggedUser.getName();
            }
        } catch (ServiceException e) {
            log.error(e.getMessage());
        }

        return "";
    }

    /**
     * Connection failures are logged and swallowed, so callers get no sign that the event was not
     * delivered.
     */
    private void sendEvent(GenericEvent event) {
        try {
            EventDispatcher ed = SingletonRegistry.getSingleton(EventDispatcher.class);
            ed.sendEvent(event);
        } catch (ConnectionException e) {
            log.error("", e);
        }
    }

    protected void clearHandlers() {

    }

    @Override
    public void start() throws ServiceException {
        serviceReady();
    }

    @Override
    public void stop() throws ServiceException {
        serviceStopped();

        // Clearing after serviceStopped drops every registered request id together with its order
        // and type.
        allReqIdByOrder.clear();
        allReqIdRequestType.clear();
    }

    @Override
    public void sendRequestForTradesAllocations(String requestId) {
        requestAllocations(requestId);
    }

    @Override
    public void sendRequestForTradesGiveups(String requestId) {
        requestGiveups(requestId);
    }

    @Override
    public void sendAllocationRequestEvtFor(AllocationRequest request, AllocationType trdType) {

        AllocationRequestEvent event = new AllocationRequestEvent(request, trdType);
        sendEvent(event);
    }

    @Override
    public Map<String, ToAllocateOrder> getAllReqIdByOrder() {
        return allReqIdByOrder;
    }

}
