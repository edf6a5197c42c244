/*
 * Flips a light state at a fixed interval and notifies registered action listeners on each flip. A
 * Swing Timer ticking every timeOn milliseconds toggles lightOn and fires a BlinkerEvent whose
 * action command is LIGHT_ON or LIGHT_OFF for the new state. start and stop switch the timer, and
 * each does nothing when the blinker is already in the requested state.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Blinker {
	private static final Log log = LogFactory.getLog(Blinker.class);
	private boolean started = false;
	private Timer timer;
	private boolean lightOn;
	private final String name;
	private EventListenerList listeners = new EventListenerList();

	private static class BlinkerEvent extends ActionEvent {
		private static final long serialVersionUID = 1L;
		private static final String LIGHT_ON = "LIGHT_ON";
		private static final String LIGHT_OFF = "LIGHT_OFF";

		private BlinkerEvent(Object source, boolean lightOn) {
			// 1001 is the value of ActionEvent.ACTION_PERFORMED.
			super(source, 1001, lightOn ? LIGHT_ON : LIGHT_OFF);
		}

		@Override
		public String toString() {
			return "BlinkerEvent [getActionCommand()=" + getActionCommand() + "]";
		}

	}

	Blinker(int timeOn, String name) {
		this.name = name;
		log.info("Creating blinker " + name);

		timer = new Timer(timeOn, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// lightOn starts false, so the first tick turns the light on. Timer callbacks run
				// on the event dispatch thread.
				lightOn = !lightOn;
				fireActionPerformed(lightOn);
			}
		});
	}

	synchronized void start() {
		if (!started) {
			timer.start();
			started = true;
			log.info("Started blinker " + name);
		}
	}

	synchronized void stop() {
		if (started) {
			timer.stop();
			started = false;
			log.info("Stopped blinker " + name);
		}
	}

	private synchronized void fireActionPerformed(boolean lightOn) {
		ActionEvent e = null;
		Object[] pairs = listenerPairs();

		// The listener list stores class and listener as pairs, so the loop steps back by two from
		// the last pair and notifies the newest listener first. A single event is created lazily
		// and shared by all listeners.
		for (int i = pairs.length - 2; i >= 0; i -= 2) {
			if (pairs[i] == ActionListener.class) {
				if (e == null) {
					e = new BlinkerEvent(this, lightOn);
				}
				((ActionListener) pairs[i + 1]).actionPerformed(e);
			}
		}

	}

	synchronized void addActionListener(ActionListener l) {
		listeners.add(ActionListener.class, l);
	}

	private Object[] listenerPairs() {
		return listeners.getListenerList();
	}

	public boolean isLightOn() {
		return lightOn;
	}
	
	public String getName() {
		return name;
	}

}
