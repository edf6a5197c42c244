/*
 * Keeps a process-wide offset between the server's clock and the local clock and applies it to
 * local time readings. The singleton subscribes itself to ServerTimeEvent when it is created, so
 * the first getInstance call starts listening. Each event delivered to inform recomputes the
 * offset through updateClock. getDate and getServerTimeMillis then add the latest offset to
 * System.currentTimeMillis.
 */
package com.norvidor.client.util;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ServerTimeEvent;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Internally answers the problem of the client PC clock being unsynced. 
 * It corrects the client PC system clock values by adding the displacement 
 * computed from the server time received from the service.
 */
public class ServerClock implements Subscriber {

private static final Log log = LogFactory.getLog(ServerClock.class);

    /**
     * Server minus local time in milliseconds; volatile so readers on other threads see the latest
     * event's value without locking.
     */
    private volatile long displacement = 0;
    private InternalEventService intEvtService;
    
    private static ServerClock instance;
    
    public static synchronized ServerClock getInstance() {
        if (instance == null) {
            instance = new ServerClock();
        }
        return instance;
    }
    
    private ServerClock() {
        super();
        subscribeEvents();
    }

    private void subscribeEvents() {
        intEvtService = InternalEventService.getInstance();
        try {
            intEvtService.subscribe(ServerTimeEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error(e, e);
        }
    }

    @Override
    public void inform(GenericEvent event) {
        ServerTimeEvent clockDispEvt = (ServerTimeEvent)event;
        updateClock(clockDispEvt.getDatetime());         
    }

    public Date getDate() {
        return new Date(getServerTimeMillis());
    }

    public long getDisplacement() {
        return displacement;
    }

    public long getServerTimeMillis() {
        return System.currentTimeMillis() + displacement;
    }

    public void updateClock(Date date) {
        long localTime = System.currentTimeMillis();
        long serverTime = date.getTime();
        // Example: the server reports a time 10,000 ms ahead of the local clock, so displacement
        // becomes 10000 and later reads add ten seconds.
        long diff = (serverTime - localTime);
        displacement = diff;
    }

}
