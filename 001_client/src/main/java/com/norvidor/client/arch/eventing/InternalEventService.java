package com.norvidor.client.arch.eventing;

/**
 * Allows publishing and capturing events that happen internally to STS.
 */
public class InternalEventService extends AbstractEventService {
    private static InternalEventService singleton=null;

    /**
     * Created on first call; TradingSessionProcessing and ServiceSync publish and subscribe
     * through this instance.
     */
    public static synchronized InternalEventService getInstance() {
        if (singleton == null) {
            singleton = new InternalEventService();
        }
        return singleton;
    }
}
