/*
 * Stops each listed service class in list order through ServiceManager. The first exception is
 * logged and skips the remaining services without marking the goal failed, and markAsFinished runs
 * after the loop either way so Goal.execute can return.
 */
package com.norvidor.client.lifecycle;

import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.arch.services.manager.ServiceManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ServiceStopperGoal extends Goal {
    private static final Log log = LogFactory.getLog(ServiceStopperGoal.class);
    private final List<Class<? extends Service>> serviceclasses;

    public ServiceStopperGoal(List<Class<? extends Service>> serviceClasses) {
        this.serviceclasses = serviceClasses;
    }

    @Override
    public void exec() {
        ServiceManager serviceManager = ServiceManager.getInstance();
        try {
            for (Class<? extends Service> clazz : serviceclasses) {
                serviceManager.stopService(clazz);
            }
        } catch (Exception e) {
            log.error("", e);
        }
        markAsFinished();
    }
}
