/*
 * Passes a one-entry list holding the news manager class to ServiceStarterGoal, which starts the
 * listed services; StopListeningServicesGoal names the same class.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.lifecycle.ServiceStarterGoal;
import com.norvidor.client.services.news.NewsManager;

import java.util.Arrays;
import java.util.List;

public class StartListeningServicesGoal extends ServiceStarterGoal {

    public StartListeningServicesGoal() {
        super(serviceClasses);
    }

    static final List<Class<? extends Service>> serviceClasses = Arrays.asList(
    		NewsManager.class
    );
}
