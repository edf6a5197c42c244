/*
 * Once per second, measures how long a task waits on the Swing event thread and how many events
 * are queued, and passes both numbers to every registered Tunable. start looks up the event queue
 * and schedules perfRunnable on a single-threaded scheduler. Each run times an empty task through
 * invokeAndWait, stores the result as the queue latency, builds a Measure from the queue size and
 * that latency, and hands it on through tune. stop shuts the scheduler down. instance() only looks
 * the object up, so it must already be registered with SingletonRegistry.
 */
package com.norvidor.client.tuning;

import com.norvidor.client.arch.eventing.OasisEventQueue;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OasisTuner {

    private static final Log log = LogFactory.getLog(OasisTuner.class);

    /**
     * Frequency of analysing the event queue and tuning the registered resources.
     */
    private static final long PERIOD = 1000; // milliseconds

    public interface Tunable {

        public void tune(Measure measure);
    }

    /**
     * An immutable snapshot: backlog is the queue size and latency is the last value stored on the
     * queue.
     */
    public static class Measure {

    	public final long backlog;
    	public final long latency;

    	public Measure(long backlog, long latency)
        {
    		this.backlog = backlog;
    		this.latency = latency;
        }

		@Override
		public String toString() {
			return "Measure [backlog=" + backlog + ", latency=" + latency + "]";
		}
    }

    public static OasisTuner instance()
    {
    	return SingletonRegistry.getSingleton(OasisTuner.class);
    }

    /**
     * Copy-on-write, so tune can iterate on the scheduler thread while other threads register or
     * deregister; each pass sees a fixed snapshot.
     */
    private List<Tunable> tunables = new CopyOnWriteArrayList<Tunable>();

    /**
     * Volatile because start and stop write it under the lock, while tune reads it on the
     * scheduler thread.
     */
    private volatile boolean started = false;

    private ScheduledExecutorService scheduler;

    /**
     * Event queue
     */
    private OasisEventQueue eventQueue;


    public void registerTunable(Tunable tunable)
    {
    	tunables.add(tunable);
    	log.info("Registered tunable resource " + tunable + " .");
    }

    public void deregisterTunable(Tunable tunable)
    {
    	tunables.remove(tunable);
    	log.info("Deregistered tunable resource " + tunable + " .");
    }

    private void tune(Measure measure)
    {
    	// A pass that is still running after stop delivers nothing.
    	if (started)
    	{
    		for (Tunable tunable : tunables)
	    	{
	    		tunable.tune(measure);
	    	}
    	}
    }

    private long computeLatency()
    {

		 // A one-element array lets the anonymous Runnable write a result that this method reads
		 // once invokeAndWait has returned.
		 long end[] = new long[1];

		// figure out how long it takes for a runnable to get
		// run on the Swing EDT
		 long start = System.currentTimeMillis();
		 try {
		    // Blocks the scheduler thread until the event thread runs the task, so, for example, a
		    // start of 1000 and an end of 1040 give a wait of 40 ms.
		    SwingUtilities.invokeAndWait(new Runnable() {
		        public void run() {
		            end[0] = System.currentTimeMillis();
		        }
		    });
		} catch (InvocationTargetException e) {
			log.error("", e);
		} catch (InterruptedException e) {
			log.error("", e);
		}
		// If invokeAndWait throws, end[0] stays 0 and the result is minus start.
		return end[0] - start;
    }

    public synchronized void start()
    {
        // A repeated start does nothing, so only one scheduler ever exists.
        if (started)
        {
            return;
        }

        eventQueue = SingletonRegistry.getSingleton(OasisEventQueue.class);

        // Create the scheduler
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // Schedule the tasks
        scheduler.scheduleAtFixedRate(perfRunnable, OasisTuner.PERIOD, OasisTuner.PERIOD, TimeUnit.MILLISECONDS);

        started = true;
    }

    public synchronized void stop()
    {
        if (!started)
        {
            return;
        }

        // Stop the scheduler and cancel all remaining tasks
        scheduler.shutdown();

        // shutdown lets a pass already in progress finish but stops further runs.
        started = false;
    }

    /**
     * Main task to compute the event queue size and latency and tune the resources registered.
     */
    private Runnable perfRunnable = new Runnable()
        {
            @Override
			public void run()
            {
            	// The latency is stored before it is read back, so the Measure carries this pass's
            	// value.
            	eventQueue.setLatency(computeLatency());

            	Measure measure = new Measure(eventQueue.size(), eventQueue.getLatency());

                tune(measure);
            }
        };
}
