package com.norvidor.client.lifecycle;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A goal is a concrete operation that must be carried over during the course of the client's application lifecycle phases.
 *
 * This class keeps track of its completion by using a CountDownLatch.
 */
public abstract class Goal {
    private static final Log log = LogFactory.getLog(Goal.class);
    private CountDownLatch finished;
    /**
     * Starts true, and execute does not reset it, so a failure stays recorded if the goal is run
     * again.
     */
    private volatile boolean success = true;

    /**
     * Executes the goal, thus enclosing the logic that will be executed.
     * The derived class must call markAsFinished at its completion for this method to return.
     */
    public final void execute() {
        // Blocks until exec calls markAsFinished. When exec throws, the goal is marked failed and
        // finished here.
        prepareExec();
        try {
            exec();
        } catch (Exception e) {
            success = false;
            log.error("", e);
            markAsFinished();
        }
        awaitDone();
    }

    protected final void prepareExec() {
        // A fresh latch for each run lets the same goal be executed more than once.
        finished = new CountDownLatch(1);
    }

    public final void markAsFinished() {
        // Only valid after prepareExec, since the latch is null until then.
        finished.countDown();
    }

    protected final void awaitDone() {
        try {
            // If interrupted while waiting, this logs and returns, and the thread's interrupt
            // status is restored.
            finished.await();
        } catch (InterruptedException e) {
            log.error("", e);
            Thread.currentThread().interrupt();
        }
    }

    public final String getLegend() {
        return getClass().getSimpleName();
    }

    protected abstract void exec();

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
