package com.norvidor.client.util;

/**
 * Provides timer functionality.
 * 
 */
public class AlarmClock implements Runnable {
	// ---------------------------------------------------------------------------
	// Field Variables
	// ---------------------------------------------------------------------------
	/**
	 * The thread created to manage the elapsed time proccess.
	 */
	private Thread thread;
	/**
	 * The timer listener.
	 */
	private AlarmClockListener listener;
	/**
	 * The amount of time to wait before wakes up the listener elapsed.
	 */
	private long time;
	/**
	 * The number of times that the alarm will wake up the listener.
	 */
	private volatile long repetitions = 1;

	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------
	public AlarmClock() {
		super();
	}

	public void run() {
		// repetitions is counted down after each sleep, so setting it to 0 ends the loop after
		// the current sleep.
		while (repetitions > 0) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException ie) {
				return;
			}
			repetitions--;
			// stop renames the thread, so a sleep that finishes before the interrupt lands still
			// skips wakeUp.
			if (!Thread.currentThread().getName().equals("cancelado")) {
				listener.wakeUp();
			}
		}
	}

	public void stop() {
		repetitions = 0;
		if (thread != null && thread.isAlive()) {
			// The name is set before the interrupt, so run sees it whichever way the sleep ends.
			thread.setName("cancelado");
			thread.interrupt();
		}
	}

	// ---------------------------------------------------------------------------
	// Constructors
	// ---------------------------------------------------------------------------
	public AlarmClock(AlarmClockListener listener, long time) {
		this.time = time;
		this.listener = listener;
		// Starts the timer at once. Each repetition sleeps time milliseconds and then calls
		// wakeUp.
		thread = new Thread(this, "AlarmClock");
		thread.start();
	}

	public long getRepetitions() {
		return repetitions;
	}

	public void setRepetitions(long repetitions) {
		this.repetitions = repetitions;
	}
}
