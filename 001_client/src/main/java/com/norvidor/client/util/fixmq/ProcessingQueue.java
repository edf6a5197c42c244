/*
 * Buffers quickfix messages in an unbounded blocking queue and hands them, one at a time, to a
 * MessageProcessor on a single worker thread. newInstance registers each instance in OasisRegistry
 * under its given name. start launches the worker, which waits on the optional MessageLatch before
 * looping over queued messages. Control calls (pause/resume, dry mode, insertion on/off) flip
 * volatile flags that the worker reads on every message. Depth, last-read data and tuning settings
 * are exposed to QueueMonitor, OasisTuner and IQueue readers.
 */
package com.norvidor.client.util.fixmq;

import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.tuning.OasisTuner;
import com.norvidor.client.util.profiling.Profiler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MsgSeqNum;
import quickfix.field.MsgType;

public class ProcessingQueue implements QueueMonitor.Monitorable, OasisTuner.Tunable, IQueue {

    private static final Log log = LogFactory.getLog(ProcessingQueue.class);

    /**
     * Defaults, which may be overridden by system properties at construction and later by tune().
     * They are read by getSettings and ProcessingLoop.delay.
     */
    private long delay = 50L;
    private long chunk = 100L;

    /**
     * Shared by all instances so each name gets a unique suffix: the first queue created as "fix"
     * is named "fix-1", and the next queue of any name gets "-2".
     */
    private static final AtomicInteger counter = new AtomicInteger(1);

    private final LinkedBlockingQueue<Message> messageQueue = new LinkedBlockingQueue<Message>();
    private final MessageProcessor processor;
    private volatile boolean started;
    private final MessageLatch messageLatch;
    /**
     * Replaced on each move into the paused state, so that resume always counts down the latch the
     * worker is awaiting.
     */
    private volatile CountDownLatch pauseLatch;
    private volatile boolean paused;
    private volatile boolean dryExtraction;
    private volatile boolean insertion;
    private final String name;
    private volatile boolean active = false;
    private volatile boolean tracing = false;
    /**
     * The worker loop keeps running only while this field still refers to its own thread. A loop
     * from an earlier start therefore exits once a later start replaces the field.
     */
    private volatile Thread worker = null;

    /**
     * Written only by the worker thread. It is volatile so that monitoring threads can read the
     * latest value.
     */
    private volatile Message lastReadMessage;
    private volatile long numberRead;

    public static ProcessingQueue newInstance(MessageProcessor processor, MessageLatch latch, String name) {
        ProcessingQueue processingQueue = new ProcessingQueue(processor, latch, name);
        OasisRegistry.instance().set(ProcessingQueue.class, name, processingQueue);
        return processingQueue;
    }

    private ProcessingQueue(MessageProcessor processor, MessageLatch latch, String name) {
        // Concatenating with "" turns a null name into "null", giving for example "null-3".
        this.name = "" + name + "-" + counter.getAndIncrement();
        log.info("ctor(" + this.name + ")");
        this.processor = processor;
        this.messageLatch = latch;
        this.pauseLatch = new CountDownLatch(1);
        this.paused = false;
        this.dryExtraction = false;
        this.insertion = true;
        // Runs after the name is set because it logs the name.
        setTuningProperties();
    }

    /**
     * A message is dropped, with an error logged, while the queue is stopped, and dropped silently
     * while insertion is off. If the put is interrupted, the message is lost and only logged.
     */
    public void put(Message message) {
        try {
            if (!started) {
                log.error("" + name + " is stopped, cannot insert message");
                return;
            }
            if (insertion) {
                messageQueue.put(message);
            }
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    /**
     * Returns null when the header lacks the field, so a trace digest may read "null - null".
     */
    private String getType(Message message) {
        try {
            return message.getHeader().getField(new MsgType()).getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }
        return null;
    }

    private String getMsgSeqNum(Message message) {
        try {
            return "" + message.getHeader().getField(new MsgSeqNum()).getValue();
        } catch (FieldNotFound e) {
            log.error("", e);
        }
        return null;
    }

    /**
     * started is set before the thread starts, so the loop condition holds on its first check. The
     * method is synchronized with stop, so the two cannot interleave.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        log.info("" + name + " starting..");
        worker = new Thread(new ProcessingLoop(), name + "-reader");
        started = true;
        worker.start();
        log.info("" + name + " started.");
    }

    /**
     * Clearing started and interrupting the worker wakes it from take or from the pause wait so it
     * can leave its loop. Pending messages are discarded.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        log.info("" + name + " stopping..");
        started = false;
        worker.interrupt();
        messageQueue.clear();
        log.info("" + name + " stopped.");
    }

    /**
     * A fresh latch is created only when not already paused. A repeated pause therefore keeps the
     * latch the worker may already be waiting on. The pause takes effect after the next take
     * returns, and that message is held until resume.
     */
    public synchronized void pause() {
        if (!paused) {
            pauseLatch = new CountDownLatch(1);
        }
        paused = true;
        log.warn("" + name + " has paused.");
    }

    /**
     * Counting down releases a waiting worker. On a latch already at zero it has no effect, so
     * calling resume without a pause is harmless.
     */
    public synchronized void resume() {
        pauseLatch.countDown();
        paused = false;
        log.warn("" + name + " has resumed.");
    }

    /**
     * In dry mode, messages are still taken, counted and recorded as last read, but never passed
     * to the processor.
     */
    public synchronized void dryOn() {
        dryExtraction = true;
        log.warn("" + name + " has entered DRY mode.");
    }

    public synchronized void dryOff() {
        dryExtraction = false;
        log.warn("" + name + " has exited DRY mode.");
    }

    public synchronized void insertionOff() {
        insertion = false;
        log.warn("" + name + " has insertion DISABLED.");
    }

    public synchronized void insertionOn() {
        insertion = true;
        log.warn("" + name + " has insertion ENABLED.");
    }

    private class ProcessingLoop implements Runnable {

        private long count = 0;
        private final Object lock = new Object();

        @Override
        public void run() {
            // active only becomes true after the latch condition is met. Without a latch it
            // becomes true at once.
            if (messageLatch != null) {
                log.info("" + name + " waiting for activation..");
                messageLatch.waitForCondition();
            }
            active = true;
            log.info("" + name + " now active.");
            // An InterruptedException from take clears the thread's interrupt flag, so exiting
            // after stop relies on started being false or on worker having been replaced.
            while (started && worker == Thread.currentThread() && !Thread.currentThread().isInterrupted()) {
                try {
                    Message message = messageQueue.take();
                    if (paused) {
                        // The message is already off the queue here, so getDepth does not count
                        // the one held by a paused worker.
                        pauseLatch.await();
                    }
                    if (message != null) {
                        // A missing MsgType throws FieldNotFound, which the Throwable catch logs.
                        // The message is then skipped and is not counted as read.
                        String messageType = message.getHeader().getField(new MsgType()).getValue();
                        if ("8".equals(messageType)) {
                            Profiler.getInstance().orderUpdateExtracted(message);
                        }

                        ProcessingQueue.this.lastReadMessage = message;
                        ++(ProcessingQueue.this.numberRead);

                        count += 1;
                        if (tracing) {
                            log.info("" + name + " extracted " + getDigest(message) +
                                    ", " + messageQueue.size() + " left.");
                        }
                        if (!dryExtraction) {
                            processor.processMessage(message);
                        }
                    }
                } catch (InterruptedException e) {
                    log.debug("" +  name + " wait interrupted.");
                } catch (Throwable e) {
                    log.error("", e);
                }
            }
            log.info("" + name + " exited reading loop.");
        }

        /**
         * Waits delay milliseconds on a private lock whenever count is a multiple of chunk, then
         * resets count. With chunk 100 and delay 50, the 100th message is followed by a 50 ms
         * wait. chunk must be non-zero, or the modulo throws.
         */
        private void delay() {
            if (count % chunk == 0) {
                try {
                    count = 0;
                    synchronized (lock) {
                        lock.wait(delay);
                    }
                } catch (InterruptedException e) {
                    log.warn("", e);
                }
            }
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    private String getDigest(Message message) {
        return getType(message) + " - " + getMsgSeqNum(message);
    }

    public boolean isTracing() {
        return tracing;
    }

    public void setTracing(boolean tracing) {
        this.tracing = tracing;
    }

    @Override
    public int size() {
        return messageQueue.size();
    }

    @Override
    public boolean started() {
        return started;
    }

    @Override
    public String toString() {
        return "ProcessingQueue." + name + "";
    }

    private static final long MIN_DELAY = 10L;
    private static final long MAX_DELAY = 2000L;

    @Override
    public void tune(OasisTuner.Measure measure) {
        this.delay = computeDelay(measure);
        this.chunk = computeChunk(measure);
        log.info("MQ "+  getName() + " was tuned to : " + getSettings());
    }

    @Override
    public String getSettings() {
        return "delay=" + delay + ", chunk=" + chunk;
    }

    /**
     * A missing property leaves the default. An unparsable value is logged and also leaves the
     * default.
     */
    private void setTuningProperties() {
        String value = System.getProperty("processingQueue.delay");
        if (value != null) {
            try {
                delay = Long.parseLong(value);
            } catch (NumberFormatException e) {
                log.warn("", e);
            }
        }
        value = System.getProperty("processingQueue.chunk");
        if (value != null) {
            try {
                chunk = Long.parseLong(value);
            } catch (NumberFormatException e) {
                log.warn("", e);
            }
        }
        log.info(name + ".chunk=" + chunk + ", " + name + ".delay=" + delay);
    }

    /**
     * Sets x = latency / 10, computes x + x², truncates it and clamps it to the range [10, 2000].
     * For example, latency 100 gives 10 + 100 = 110, latency 50 gives 30, latency 10 gives 2 and
     * is raised to 10, and latency 1000 gives 10100 and is capped at 2000.
     */
    private static long computeDelay(OasisTuner.Measure measure) {
        double latency = measure.latency;
        double res = latency / 10D;
        res = res + (res * res);
        long result = ((long) res);
        if (result < MIN_DELAY) {
            result = MIN_DELAY;
        }
        if (result > MAX_DELAY) {
            result = MAX_DELAY;
        }
        return result;
    }

    /**
     * Ignores the measurement and always returns 10.
     */
    private static long computeChunk(OasisTuner.Measure measure) {
        return 10;
    }

    /**
     * Prints the delay computed for a range of sample measurements.
     */
    public static void main(String[] args) {
        test(new OasisTuner.Measure(1L, 10L));
        test(new OasisTuner.Measure(10L, 10L));
        test(new OasisTuner.Measure(50L, 50L));
        test(new OasisTuner.Measure(100L, 100L));
        test(new OasisTuner.Measure(200L, 200L));
        test(new OasisTuner.Measure(300L, 300L));
        test(new OasisTuner.Measure(500L, 500L));
        test(new OasisTuner.Measure(1000L, 1000L));
    }

    public static void test(OasisTuner.Measure measure) {
        System.out.println("" + measure + " : " + computeDelay(measure));
    }

    @Override
    public int getDepth() {
        return messageQueue.size();
    }

    @Override
    public String getLastMsgSeqNum() {
        try {
            return this.lastReadMessage != null ? "" + this.lastReadMessage.getHeader()
                    .getField(new MsgSeqNum()).getValue() : "";
        }
        catch (FieldNotFound e) {
            return "";
        }
    }

    @Override
    public String getLastMsgType() {
        try {
            return this.lastReadMessage != null ? this.lastReadMessage.getHeader()
                    .getField(new MsgType()).getValue() : "";
        }
        catch (FieldNotFound e) {
            return "";
        }
    }

    @Override
    public long getNumberRead() {
        return this.numberRead;
    }
}
