/*
 * Runs an ordered list of goals one after another on the calling thread, stopping after the first
 * goal that fails or once the thread is interrupted, and reports whether the goals that ran
 * succeeded. Goals keep their insertion order and are reused on each run.
 */
package com.norvidor.client.lifecycle;

import com.norvidor.client.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A procedure is a grouping of goals. The goals included within the procedure might or might not be carried atomically.
 *
 */
public class Procedure {
    private static final Log log = LogFactory.getLog(Procedure.class);
    private final String name;
    private final List<Goal> goals = new LinkedList<Goal>();
    /**
     * Volatile so another thread sees the last outcome; false until execute first runs.
     */
    private volatile boolean success;

    public Procedure() {
        this.name = getClass().getSimpleName();
    }

    public Procedure(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void add(Goal goal) {
        goals.add(goal);
    }

    public boolean execute() {
        // Reset on each run so a repeat execution does not keep an earlier failure.
        success = true;

        for (Goal goal : goals) {
            log.info(getStartGoalMessage(goal));
            goal.execute();
            log.info(getEndGoalMessage(goal));

            // Checked before the goal's result, so when both apply the loop ends on interruption
            // and the procedure still returns true.
            if (Thread.currentThread().isInterrupted()) {
                log.warn("Phase " + getName() + " got interrupted.");
                break;
            }

            if (!goal.isSuccess()) {
                log.warn("Aborting execution due to failed goal " + goal.getLegend());
                success = false;
                break;
            }
        }

        return success;
    }

    public boolean isSuccess() {
        return success;
    }

    private String getStartGoalMessage(Goal goal) {
        String message = "Executing goal " + getName() + ":" + goal.getLegend() + ".. ";
        return StringUtils.pad(message, "=", 70) + System.lineSeparator();
    }

    private String getEndGoalMessage(Goal goal) {
        String message = (goal.isSuccess() ? "Executed " : "Failed to execute ") + "goal '" + getName() + ":" + goal.getLegend() + "'. ";
        return StringUtils.pad(message, "=", 70) + System.lineSeparator() + System.lineSeparator();
    }
}
