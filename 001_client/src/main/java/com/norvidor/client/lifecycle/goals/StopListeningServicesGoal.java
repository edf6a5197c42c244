/*
 * Passes a one-entry list with the news manager class to ServiceStopperGoal, undoing
 * StartListeningServicesGoal, which names the same single class.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.lifecycle.ServiceStopperGoal;
import com.norvidor.client.services.news.NewsManager;

import java.util.Arrays;
import java.util.List;

public class StopListeningServicesGoal extends ServiceStopperGoal {

    public StopListeningServicesGoal() {
        super(serviceClasses);
    }

    static final List<Class<? extends Service>> serviceClasses = Arrays.asList(
    		NewsManager.class
    );
}
