/*
 * Singleton that periodically logs one status line for each registered Monitorable. Queues are
 * registered and unregistered by name. start schedules the sampler at a fixed rate on a
 * single-thread executor, and stop shuts it down. The period, in milliseconds, defaults to 30000
 * and can be set through the queueMonitor.period system property; an unparsable value keeps the
 * default.
 */
package com.norvidor.client.util.fixmq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueueMonitor {

    private static final Log log = LogFactory.getLog(QueueMonitor.class);

    private static QueueMonitor instance = new QueueMonitor();

    private long samplingPeriod = 30000;

    /**
     * Keyed by getName, so adding a second queue with the same name replaces the first one.
     */
    private Map<String, Monitorable> queues = new ConcurrentHashMap<String, Monitorable>();

    private ScheduledExecutorService executor =
            Executors.newScheduledThreadPool(1);

    private volatile boolean started = false;

    private void parsePeriodProperty() {
        String periodStr = System.getProperty("queueMonitor.period");
        if (periodStr != null) {
            try {
                samplingPeriod = Long.parseLong(periodStr);
            } catch (NumberFormatException e) {
                log.warn("Incorrect queueMonitor.period value, expected a long and got '" + periodStr + "'");
            }
        }
    }

    private QueueMonitor() {
        parsePeriodProperty();
    }

    public static QueueMonitor instance() {
        return instance;
    }

    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            log.info(sample());
        }
    };

    public void add(Monitorable queue) {
        queues.put(queue.getName(), queue);
    }

    public void remove(Monitorable queue) {
        queues.remove(queue.getName());
    }

    public void clear() {
        queues.clear();
    }

    /**
     * The first sample runs immediately because the initial delay is zero. A new executor is
     * created on every start because a shut-down executor cannot be reused, so start after stop
     * works.
     */
    public synchronized void start() {
        if (started) {
            log.warn("Monitor already started.");
            return;
        }
        log.info("Starting..");
        try {
            executor = Executors.newScheduledThreadPool(1);
            executor.scheduleAtFixedRate(sampler, 0, samplingPeriod, TimeUnit.MILLISECONDS);
            started = true;
        } catch (Exception e) {
            log.error("", e);
        }
        log.info(".. Started.");
    }

    /**
     * shutdown stops further runs but lets a sample already in progress finish.
     */
    public synchronized void stop() {
        if (!started) {
            log.warn("Monitor already stopped.");
            return;
        }
        log.info("Stopping..");
        try {
            executor.shutdown();
            executor = null;
            started = false;
        } catch (Exception e) {
            log.error("", e);
        }
        log.info("..Stopped.");
    }

    /**
     * Builds one multi-line string per tick, which the sampler logs at info level.
     */
    private String sample() {
        String eol = System.lineSeparator();
        String message = "Queue stats :" + eol;
        for (Monitorable queue : queues.values()) {
            message += printQueueStats(queue);
        }
        message += eol;
        return message;
    }

    private String printQueueStats(Monitorable queue) {
        // A size of -1 from the queue omits the size part of its line.
        return "" +
                "  " + queue.getName() + " : " +
                (queue.started() ? "started, " : "stopped, ") +
                (queue.size() != -1 ? "size=" + queue.size() + ", " : "") +
                queue.getSettings() +
                System.lineSeparator();
    }

    /**
     * Contract a queue meets to appear in the periodic stats.
     */
    public interface Monitorable {

        int size();

        String getName();

        String getSettings();

        boolean started();
    }
}
