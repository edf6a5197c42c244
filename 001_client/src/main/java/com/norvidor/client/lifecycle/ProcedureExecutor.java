/*
 * Runs submitted procedures one at a time, in submission order, on a single named worker thread.
 * Each submit replaces the latch and future fields, so waitForProcedureCompletion and stopCurrent
 * act on the latest submission. Stopping cancels that task with an interrupt, which Procedure and
 * its goals observe, and queues a count-down on the same thread.
 */
package com.norvidor.client.lifecycle;

import com.norvidor.client.util.StringUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class manages executions of a procedure into a single thread context. It allows stopping only the current procedure.
 * Concurrent execution of procedures is not supported at the moment.
 *
 */
public class ProcedureExecutor {

    private static final Log log = LogFactory.getLog(ProcedureExecutor.class);
    private static final String SEPARATOR_CHAR = "*";
    private static final int SEPARATOR_LENGTH = 100;
    /**
     * A single-thread executor queues later submissions behind the running one; naming the thread
     * ProcRunner makes it identifiable in log lines.
     */
    private ExecutorService procedureExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        private static final String THREAD_NAME = "ProcRunner";

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName(THREAD_NAME);
            return thread;
        }
    });

    /**
     * Latch of the latest submission; null before the first submit, so waiting requires a prior
     * submit.
     */
    private CountDownLatch finished;
    private volatile Future<?> currentProcedure = null;

    private static final ProcedureExecutor instance = new ProcedureExecutor();

    public static final ProcedureExecutor instance() {
        return instance;
    }

    public void waitForProcedureCompletion() {
        try {
            finished.await();
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    /**
     * Stops the currently executing procedure.
     */
    public final synchronized void stopCurrent() {
        if (currentProcedure != null) {
            // cancel(true) interrupts the worker if this task is running and stops it from
            // starting if it is still queued. currentProcedure is not cleared, so a second call
            // cancels again and queues another count-down.
            currentProcedure.cancel(true);
            // Counts down after any running procedure ends, so waiters return even if the
            // cancelled one never started.
            procedureExecutor.execute(finished::countDown);
        } else {
            log.warn("No procedure currently executing.");
        }
    }

    /**
     * 'Emits' the procedure. If there's a procedure already executing, the new procedure is queued after it.
     */
    public final synchronized void submit(Procedure proc) {
        // The lambda counts down its own local latch, so a later submit that replaces finished
        // does not redirect this task's signal.
        final CountDownLatch latch = new CountDownLatch(1);
        finished = latch;
        currentProcedure = procedureExecutor.submit(() -> {
            try {
                log.info(getStartProcedureMessage(proc));
                boolean success = proc.execute();
                log.info(getCompletedProcedureMessage(proc, success));
            } finally {
                // Releases waiters even when the procedure throws.
                latch.countDown();
            }
        });
    }

    private String getStartProcedureMessage(Procedure proc) {
        String message = "Executing procedure '" + proc.getName() + ".. ";
        return StringUtils.pad(message, SEPARATOR_CHAR, SEPARATOR_LENGTH) + System.lineSeparator();
    }

    private String getCompletedProcedureMessage(Procedure proc, boolean success) {
        String message = (success ? "Completed " : "Aborted ") + "procedure '" + proc.getName() + "'. ";
        return StringUtils.pad(message, SEPARATOR_CHAR, SEPARATOR_LENGTH);
    }

    /**
     * Demo with two goals that each sleep ten seconds, stopped after one. The interrupt ends
     * Goal1's sleep, which marks failure and finishes. Sleep's exception clears the interrupt
     * flag, so Procedure sees no interruption but a failed goal, and aborts. shutdown then lets
     * the queued count-down run before the thread exits.
     */
    public static void main(String[] args) {
        Procedure proc = getProc1();
        ProcedureExecutor pe = new ProcedureExecutor();
        pe.submit(proc);
        sleep(1000);
        pe.stopCurrent();
        pe.procedureExecutor.shutdown();
    }

    private static final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            log.error("", e);
        }
    }

    private static final Procedure getProc1() {
        class NamedGoal extends Goal {
            @Override
            protected void exec() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    log.warn(e.getMessage());
                    setSuccess(false);
                }
                markAsFinished();
            }
        }

        Procedure proc = new Procedure("Proc1");

        class Goal1 extends NamedGoal {
        }
        proc.add(new Goal1());

        class Goal2 extends NamedGoal {
        }
        proc.add(new Goal2());
        return proc;
    }
}
