/*
 * Throttles row delivery to a BulkProcessor. Callers push rows through process() into an unbounded
 * queue. start() runs the consumer loop on a single-thread executor and registers the throttle
 * with QueueMonitor. Each cycle drains up to bulkSize rows, posts them to the Swing thread, then
 * sleeps. setBulkProcessor must be called before rows are delivered, because the posted runnable
 * dereferences rowProcessor. stop() discards the executor and start() builds a new one, so the
 * throttle can be restarted.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.privateblotter.view;

import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.util.DebugTools;
import com.norvidor.client.util.fixmq.QueueMonitor;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Buffers rows in a queue; a consumer thread takes them in bulks of at most
 * bulkSize, hands each bulk to the {@link BulkProcessor} on the Swing thread
 * and then pauses before the next bulk.
 *
 * @param <R> - rows
 */
public class BulkThrottle<R> implements QueueMonitor.Monitorable {
    private static final Log log = LogFactory.getLog(BulkThrottle.class);

    /**
     * Set to null by stop() and rebuilt by start().
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private BlockingQueue<R> queue = new LinkedBlockingQueue<R>();

    /**
     * Milliseconds added to a fixed 200 ms pause between bulks. With the default of 1000 and
     * bulkSize 50, at most 50 rows are delivered about every 1.2 s, plus any poll wait.
     */
    private long delay = 1000L;
    private volatile boolean started = false;
    private String name;
    private Executor rawExecutor;
    private BulkProcessor<R> rowProcessor;
    /**
     * Volatile, so a setBulkSize call from another thread is seen at the consumer's next drain.
     */
    private volatile int bulkSize = 50;

    /**
     * add never blocks on this unbounded queue. Rows are accepted while stopped too, and they wait
     * for the next start().
     */
    void process(R row) {
        queue.add(row);
    }

    public int getBulkSize() {
        return bulkSize;
    }

    public void setBulkSize(int bulkSize) {
        this.bulkSize = bulkSize;
    }

    public void setBulkProcessor(BulkProcessor<R> rowProcessor) {
        this.rowProcessor = rowProcessor;
    }

    private Runnable consumerLoop = new Runnable() {
        public void run()
        {
            try {
                // stop() clears this flag and interrupts the poll or pause, so the loop ends at
                // once.
                while (started) {
                    List<R> bulk = extractBulk();
                    // A cycle with no rows still posts an empty bulk, so commitBulk runs about
                    // once per cycle even when the queue is idle.
                    processBulkThenCommit(bulk);
                    pause();
                }

            } catch (InterruptedException ie) {
                log.info("", ie);
            } catch (Exception e) {
                log.error("", e);
            }
        }

        private List<R> extractBulk()
        throws InterruptedException
        {
            List<R> bulk =  new LinkedList<R>();

            // wait up to a second for the first row, then drain without waiting
            R row = queue.poll(1000L, TimeUnit.MILLISECONDS);
            if (row != null) bulk.add(row);

            // The drain stops when the queue is empty or the bulk holds bulkSize rows. For
            // example, with bulkSize 50 and 120 rows waiting, three cycles deliver 50, 50 and 20
            // rows. If the first poll times out, the bulk stays empty.
            while (row != null && bulk.size() < bulkSize) {
                row = queue.poll();
                if (row != null) {
                    bulk.add(row);
                }
            }

            return bulk;
        }

        private void processBulkThenCommit(final List<R> bulk) {

            final Runnable processor = new Runnable() {
                @Override
                public void run() {
                    // Runs on the Swing thread, so processRow and commitBulk may update Swing
                    // components directly. The commit always follows the last row of its bulk.
                    for (R row : bulk) {
                        rowProcessor.processRow(row);
                    }
                    rowProcessor.commitBulk();
                    bulk.clear();
                }
            };

            SwingTools.invokeLater(processor);
        }


        private void pause()
        throws InterruptedException
        {

            // The sleep adds 200 ms to delay. An interrupt from stop() raises InterruptedException
            // here, which ends run().
            Thread.sleep(200L + delay);
        }

    };



    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }


    /**
     * Reports only the delay, not bulkSize.
     */
    public String getSettings() {
        return "delay=" + delay;
    }

    public Executor getRawExecutor() {
        return rawExecutor;
    }

    public void setRawExecutor(Executor rawExecutor) {
        this.rawExecutor = rawExecutor;
    }

    /**
     * Synchronized with stop(), so start and stop cannot interleave. A second start while running
     * logs a stack dump and returns without submitting another loop.
     */
    public synchronized void start()
    {
        log.info("STARTING " + this);

        if (started) {
            DebugTools.stackDump(log, "ALREADY started " + this);
            return;
        }
        // The flag is set before the loop is submitted, because the loop's while condition would
        // otherwise end it at once.
        started = true;
        try {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(consumerLoop);
        } catch (Exception e) {
            log.error("Error starting " + this, e);
        }
        // Registration happens on every successful call past the started check, including each
        // restart.
        QueueMonitor.instance().add(this);
        log.debug(this + " started.");
    }


    /**
     * Stopping when already stopped only logs a stack dump.
     */
    public synchronized void stop()
    {
        if (!started) {
            DebugTools.stackDump(log, "ALREADY stopped " + this);
            return;
        }
        // shutdownNow interrupts the running loop, so it cannot carry on beside one from a later
        // start. Rows still queued stay in the queue.
        executor.shutdownNow();
        // Clearing the field makes the next start() create a fresh executor, since a shut-down
        // executor refuses new tasks.
        executor = null;
        started = false;
        log.debug(this + " stopped.");
    }

    public boolean isStarted() {
        return started;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return getClass().getSimpleName() + "-" + name;
    }

    /**
     * Returns the same flag as isStarted().
     */
    public boolean started() {
        return started;
    }

    /**
     * Counts only rows still queued, not those already drained into a bulk.
     */
    public int size() {
        return queue.size();
    }
}
