/*
 * Runs a callback once after a fixed delay in milliseconds unless reset keeps pushing it back,
 * like a watchdog. start schedules the run on a private single-thread scheduler, and reset cancels
 * the pending run and schedules a new full delay. stop cancels the run and shuts the scheduler
 * down, after which reset does nothing.
 */
package com.norvidor.client.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResettableTimer {
	private final static Log log = LogFactory.getLog(ResettableTimer.class);

	private final long duration;
	private final Runnable ringtone;

	private ScheduledFuture<?> ticker;
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	public ResettableTimer(long duration, Runnable ringtone) {
		this.duration = duration;
		this.ringtone = ringtone;
	}

	public synchronized void start() {
		log.debug("Start");
		if (ticker != null) {
			log.warn("already started.");
			return;
		}

		ticker = executor.schedule(ringtone, duration, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		log.debug("Stop");
		if (ticker == null) {
			log.warn("Not started.");
			return;
		}

		// cancel(false) lets a callback that is already running finish.
		ticker.cancel(false);
		ticker = null;
		executor.shutdownNow();
	}

	public synchronized void reset() {
		log.debug("Reset");
		// Reset also reschedules after the callback has already fired, since its future is then
		// neither null nor cancelled.
		if (executor.isShutdown() || (ticker == null) || ticker.isCancelled()) {
			return;
		}

		ticker.cancel(false);
		ticker = executor.schedule(ringtone, duration, TimeUnit.MILLISECONDS);
	}

	// Manual test of the timer
	public static void main(String[] args) {
		log.info("Starting main..");

		// Resetting every second keeps this 2000 ms timer from firing until about two seconds
		// after the last reset.
		ResettableTimer timer = new ResettableTimer(2000, () -> log.warn("You lost !!"));

		timer.start();

		delay(1000);
		timer.reset();

		delay(1000);
		timer.reset();

		delay(1000);
		timer.reset();

		delay(10000);

		timer.stop();

		log.info("Finished main.");
	}

	private static void delay(long millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException e) {
		}
	}
}
