package com.norvidor.client.util;

import com.norvidor.client.util.fixmq.QueueMonitor;

import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReliableThrottle extends BestEffortThrottle implements QueueMonitor.Monitorable {
    private final static Log log = LogFactory.getLog(ReliableThrottle.class);

    public ReliableThrottle(String name){
        super(name);
    }

    @Override
    public void execute(Runnable command) {
        try {
            // put waits for space, rather than dropping the command, if the queue is bounded. An
            // interrupt restores the interrupt flag and rejects the command to the caller.
            getQueue().put(command); // Guaranteed delivery
        } catch(InterruptedException e) {
            log.error("", e);
            Thread.currentThread().interrupt();
            throw new RejectedExecutionException("Interrupted while queueing command", e);
        }
    }

    @Override
    public int size() {
        return getQueue().size();
    }

    @Override
    public synchronized void start(){
        super.start();

        // Registered with the monitor only after the parent has started, and removed again on
        // stop.
        QueueMonitor.instance().add(this);
    }

    @Override
    public synchronized void stop(){
        super.stop();
        QueueMonitor.instance().remove(this);
    }
}
