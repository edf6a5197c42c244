package com.norvidor.client.util;

import com.norvidor.client.util.fixmq.QueueMonitor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps an internal queue of work requests and forwards them off to their
 * various execution contexts at certain defined intervals.
 *
 */
public class BestEffortThrottle implements Executor, QueueMonitor.Monitorable{
	private static final Log log = LogFactory.getLog(BestEffortThrottle.class);

	/**
	 * This single thread runs only the consumer loop. The commands themselves run on rawExecutor.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Unbounded queue, so execute never blocks or rejects a command.
	 */
	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

	private Executor rawExecutor;
	private long delay = 1000;
	private volatile boolean started = false;
	private String name;

	/**
	 * @param name
	 */
	public BestEffortThrottle(String name) {
		this.name = name;
	}
	
    /**
     * @return the queue
     */
    protected BlockingQueue<Runnable> getQueue() {
        return queue;
    }
	
	/**
	 * Takes commands off the queue and hands them to the raw executor,
	 * sleeping for the delay after each one.
	 */
	private Runnable consumerRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				while(started) {
					// The timed poll lets the loop recheck started at least once a second after
					// stop.
					Runnable command = queue.poll(1000, TimeUnit.MILLISECONDS);

					if(command != null) {
						prepareCommand(command);
						try {
							rawExecutor.execute(command);
						} catch (RuntimeException e) {
							log.error("Error forwarding command in " + BestEffortThrottle.this, e);
						}

						// Delays of 5 ms or less skip the sleep entirely.
						if(delay > 5) {
							Thread.sleep(delay);
						}
					}
				}
			} catch (InterruptedException e) {
				log.info("", e);
			} catch (Exception e) {
				// Any other exception ends the consumer loop.
				// Nothing here restarts it.
				log.error("", e);
			}
		}
	};

	/**
	 * Hook method that can be overriden by subclasses.
	 * 
	 * @param command
	 */
	protected void prepareCommand(Runnable command){};

	@Override
	public void execute(Runnable command) {
		queue.offer(command);
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

    /**
     * Provides a report of current settings.
     */
	@Override
    public String getSettings() {
		return ".delay=" + delay;
	}

	public Executor getRawExecutor() {
		return rawExecutor;
	}

	public void setRawExecutor(Executor rawExecutor) {
		this.rawExecutor = rawExecutor;
	}

	public synchronized void start() {
		log.info("STARTING " + this);
		if(started) {
			// A repeated start only logs a stack trace, and only at debug level.
			DebugTools.stackDump(log, "ALREADY started " + this);
			return;
		}
		if(getRawExecutor() == null) {
			// Checked before started is set, so a failed start leaves the throttle stopped.
			throw new IllegalStateException("Throttle has no executor set.");
		}
		// Set before the consumer runs so its loop does not exit immediately.
		started = true;
		try {
			if(executor == null) {
				executor = Executors.newSingleThreadExecutor();
			}
			executor.execute(consumerRunnable);
		} catch (Exception e) {
			log.error("Error starting " + this, e);
		}
		log.debug(this + " started.");
	}

	public synchronized void stop() {
		if(!started) {
			DebugTools.stackDump(log, "ALREADY stopped " + this);
			return;
		}
		// shutdownNow interrupts the loop, so the consumer exits from its poll or sleep
		// and cannot carry on beside a consumer from a later start.
		executor.shutdownNow();
		// Cleared so the next start creates a fresh executor, since a shut-down executor rejects
		// new tasks.
		executor = null;
		started = false;
		log.debug(this + " stopped.");
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String toString() {
		return this.getClass().getSimpleName() + "-" + name;
	}
	
    /**
     * Logs the size of the underlying queue.
     */
    protected void logSize(){
        log.warn("" + getName()+ ".size=" + getQueue().size());
    }

	@Override
	public boolean started() {
		return this.started;
	}

	@Override
	public int size() {
		return 0;
	}
}
