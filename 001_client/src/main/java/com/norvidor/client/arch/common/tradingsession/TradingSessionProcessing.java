/*
 * Keeps a registry of trading sessions keyed by id, obtained through the singleton registry.
 * Lookups create a default session in the Trading phase for an unknown id, and a null id is mapped
 * to GREEN_TS_NAME. Phase updates create or modify a session while holding the map's lock, then
 * publish a PhaseChangedEvent through InternalEventService.
 */
package com.norvidor.client.arch.common.tradingsession;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradingSessionProcessing {
    private static final Log log = LogFactory.getLog(TradingSessionProcessing.class);
    // Key: trading session id
    private final Map<String, TradingSession> tradingSessions = Collections.synchronizedMap(new LinkedHashMap<String, TradingSession>());

    public static final String GREEN_TS_NAME = "GREEN_TS";

    public static TradingSessionProcessing instance() {
        return SingletonRegistry.getSingleton(TradingSessionProcessing.class);
    }

    public TradingSession getTradingSession(String id) {
        if (id == null) {
            // Use generic id
            id = GREEN_TS_NAME;
        }
        // The first get without the lock is a fast path. The second check inside the lock stops
        // two threads that both missed from storing two different sessions under one id.
        TradingSession session = tradingSessions.get(id);

        if (session == null) {
            log.info("id '" + id + "' matched no trading session, creating default entry.");
            synchronized (tradingSessions) {
                session = tradingSessions.get(id);
                if (session == null) {
                    session = new TradingSession(id);
                    tradingSessions.put(id, session);
                }
            }
        }

        return session;
    }

    public Set<String> getTradingSessionIds() {
        // Returns the synchronized map's live key view, so code that iterates it while other
        // threads add sessions must hold the map's lock.
        return tradingSessions.keySet();
    }

    /**
     * Creates or updates the trading session with the given id and publishes a {@link PhaseChangedEvent}.
     */
    public void updateTradingSessionPhase(String tradingSessionId, TradingSessionPhase phase) {
        TradingSession session = null;
        synchronized (tradingSessions) {
            TradingSession tradingSession = tradingSessions.get(tradingSessionId);
            if (tradingSession == null) {
                tradingSession = new TradingSession(tradingSessionId, phase);
                tradingSessions.put(tradingSessionId, tradingSession);
                log.info("Added trading session : " + tradingSession);
            } else {
                tradingSession.setPhase(phase);
                log.info("Updated trading session : " + tradingSession);
            }
            session = tradingSession;
        }
        // Published after the lock is released. Delivery runs later on the event service's single
        // worker thread, so a subscriber may read a phase that was set after this event was
        // created.
        InternalEventService.getInstance().publish(new PhaseChangedEvent(session));

    }
}
