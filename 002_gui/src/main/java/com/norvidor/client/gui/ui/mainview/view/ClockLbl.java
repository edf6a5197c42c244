/*
 * Singleton label that shows a server-aligned clock as HH:mm:ss, redrawn once a second by a Swing
 * timer. It keeps an offset between server and local time; getServerTimeMillis adds that offset to
 * the local clock, and each tick formats the result. ServerTimeEvent notifications come in through
 * inform, which passes them to the handler registered in initHandlers. alignClock resets the
 * offset from a server Date.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.eventing.HandlersManagerClient;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ServerTimeEvent;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClockLbl extends javax.swing.JLabel implements Subscriber {

    private static final Log log = LogFactory.getLog(ClockLbl.class);
    // server time - local time, in millis
    private volatile long displacement = 0;
    private HandlersManagerClient handlersManager;
    private InternalEventService intEvtService;
    private UpdateClockWithServerTimeHandler updateClockwithServerTimeHdlr;

    
    /**
     * SimpleDateFormat is not thread-safe; here only timeNow uses it, and timeNow runs from the
     * timer's action on the event-dispatch thread.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static ClockLbl instance;
    /**
     * The timer is static and so shared by the whole class. start creates it only when none
     * exists, and stop nulls it so that a later start builds a new one.
     */
    private static javax.swing.Timer timer;
    private ActionListener faceUpdater = e -> updateClock();

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still
     * build only one.
     */
    public static synchronized ClockLbl getInstance() {
        if (instance == null) {
            instance = new ClockLbl();
        }

        return instance;
    }

    /**
     * Handlers are registered before subscribing, so that an event arriving straight after
     * subscription already finds its handler in inform.
     */
    private ClockLbl() {
        
       initialize();
       handlersManager = new HandlersManagerClient();
       intEvtService = InternalEventService.getInstance();
        
       //handlers
       initHandlers();

       //events
       subscribeEvents();
    }

    private void subscribeEvents() {
        intEvtService = InternalEventService.getInstance();
        try {
             intEvtService.subscribe(ServerTimeEvent.class, this);
        } catch (InvalidEventTypeException e) {
            log.error(e,e);
        }
    }

    private void initHandlers() {
        //event handlers
        updateClockwithServerTimeHdlr = new UpdateClockWithServerTimeHandler(this);
        handlersManager.addHandlerFor(updateClockwithServerTimeHdlr, ServerTimeEvent.class);
    }
    
    public void inform(GenericEvent event) {
        // Events with no registered handler are dropped silently.
        if (handlersManager.hasHandlerFor(event)) {
            handlersManager.updateEvent(event);
        }
    }
    
    private void initialize() {

        this.setFont(new Font("sansserif", Font.BOLD, 10));
        this.setForeground(Color.WHITE);
        start();
    }

    private void updateClock() {
        this.setText(timeNow());
    }

    private String timeNow() {
        Date date = getDate();
        return timeFormat.format(date);
    }

    public Date getDate(){
        return new Date(getServerTimeMillis());
    }
    
    public long getDisplacement(){
        return displacement;
    }

    /**
     * Example: a local time of 1,000,000 ms and a displacement of 55 gives 1,000,055 ms.
     */
    public long getServerTimeMillis() {
        //server time = local time + offset
        return System.currentTimeMillis() + displacement;
    }
    
    private void start() {
        if (timer == null) {
            timer = new javax.swing.Timer(1000, faceUpdater);
            timer.start();
        }
    }

    void stop() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }
    
    /**
     * Replaces the offset with server time minus local time at the moment of the call, with no
     * averaging over earlier values. A gap of more than one second in either direction is also
     * logged as a warning.
     */
    void alignClock(Date date) {

        //local: 16:53:45:345
        //remote: server time: 16:53:45:400
        //diff = 55 ms
        long localTime = System.currentTimeMillis();
        long serverTime = date.getTime();

        long diff = serverTime - localTime;

        //diff in ms ...
        this.displacement = diff;

        log.info("offset=" + displacement + ", diff=" + diff);

        if (Math.abs(diff) > 1000) {
            log.warn("server time is " + diff + "ms ahead");
        }

    }  
}
