/*
 * Declares the fixed list of core service manager classes and passes it to ServiceStarterGoal,
 * which does the starting; StopCoreServicesGoal lists the same eleven classes in the same order.
 */
package com.norvidor.client.lifecycle.goals;

import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.lifecycle.ServiceStarterGoal;
import com.norvidor.client.services.allocations.manager.AllocationsManager;
import com.norvidor.client.services.blotter.manager.BlotterManager;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.operations.manager.OperationsManager;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.services.position.manager.PositionManager;
import com.norvidor.client.services.productdepth.manager.DepthManager;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.queries.manager.QueryManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.Arrays;
import java.util.List;

public class StartCoreServicesGoal extends ServiceStarterGoal {

    public StartCoreServicesGoal() {
        // serviceClasses is declared below but is static, so it is already initialized when the
        // class is loaded, before any constructor runs.
        super(serviceClasses);
    }

    /**
     * Arrays.asList gives a fixed-size list that cannot grow or shrink, so a new service is added
     * by editing this literal.
     */
    static final List<Class<? extends Service>> serviceClasses = Arrays.asList(
    	UserAccountsManager.class,
        ProductManager.class,
        QueryManager.class,
        OrderManager.class,
        PositionManager.class,
        AllocationsManager.class,
        LogManager.class,
        BlotterManager.class,
        DepthManager.class,
        QuotesManager.class,
        OperationsManager.class
    );
}
