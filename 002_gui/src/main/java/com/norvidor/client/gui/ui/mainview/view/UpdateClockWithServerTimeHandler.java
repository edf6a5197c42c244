package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.external.ServerTimeEvent;

/**
 * The clock handler will process a ServerTimeEvent and align the clock label with the server time
 */
public class UpdateClockWithServerTimeHandler extends GenericEventHandler {
  private ClockLbl lbl;

  public UpdateClockWithServerTimeHandler(ClockLbl lbl) {
    this.lbl = lbl;
  }

  /**
   * The event is cast without a check, so this handler must only be registered for
   * ServerTimeEvent.
   */
  public void processEvent(GenericEvent ev) throws Exception {
    ServerTimeEvent clockDispEvt = (ServerTimeEvent) ev;

    lbl.alignClock(clockDispEvt.getDatetime());
  }
}
