package com.norvidor.client.lifecycle;

import com.norvidor.client.arch.eventing.ServiceSync;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.arch.services.manager.ServiceManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ServiceStarterGoal extends Goal {
    private static final Log log = LogFactory.getLog(ServiceStarterGoal.class);
    /**
     * List order is start order, and each service is awaited before the next one starts.
     */
    private final List<Class<? extends Service>> serviceClasses;

    public ServiceStarterGoal(List<Class<? extends Service>> serviceclasses) {
        serviceClasses = serviceclasses;
    }

    @Override
    public void exec() {
        // A service that is not confirmed, or an interruption, fails the goal and skips the
        // remaining services. An exception from a single service is logged, fails the goal and
        // skips the remaining services. markAsFinished is always reached.
        ServiceManager serviceManager = ServiceManager.getInstance();
        for (Class<? extends Service> clazz : serviceClasses) {
            try {
                serviceManager.startService(clazz);
                boolean success = ServiceSync.awaitService(clazz);
                if (!success) {
                    log.warn("Goal " + getLegend() + " failed to complete.");
                    setSuccess(false);
                    break;
                } else if (Thread.currentThread().isInterrupted()) {
                    log.warn("Goal " + getLegend() + " got interrupted.");
                    setSuccess(false);
                    break;
                }
            } catch (Throwable e) {
                log.error("", e);
                setSuccess(false);
                break;
            }
        }
        markAsFinished();
    }
}
