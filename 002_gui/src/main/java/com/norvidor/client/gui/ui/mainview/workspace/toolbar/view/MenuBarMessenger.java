package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

import com.norvidor.client.arch.common.CustomizedObservable;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;

/**
 * This class is used to notify the observers of the status messages received through the internal event service.
 */
public class MenuBarMessenger extends CustomizedObservable implements Subscriber {

    private InternalEventService intEventSrv;

    /**
     * Default constructor subscribing to the events.
     */
    public MenuBarMessenger() {
        intEventSrv = InternalEventService.getInstance();
        // If subscribing fails, the trace is printed and the object is still built, but it
        // receives no status messages.
        try {
            intEventSrv.subscribe(StatusMessageEvent.class, this);
        } catch (InvalidEventTypeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inherited from {@link Subscriber}, for processing the received event.
     * 
     * @param event The received event.
     */
    public void inform(GenericEvent event) {
        // The cast holds because the constructor subscribes to StatusMessageEvent only;
        // subscribing to another type would make this throw ClassCastException.
        StatusMessageEvent evt = (StatusMessageEvent)event;
        String message = evt.getMessage();
        // Observers get the message text, not the event.
        notifyObservers(message);
    }

}
