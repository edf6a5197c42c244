/*
 * Holds the give-up-allocation timeout settings, read once from UserAvailableFunctions when the
 * singleton is built. hasReachedTimeout compares the application clock with an order's stamp plus
 * the timeout.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.norvidor.client.arch.common.order.ToAllocateOrder;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.mainview.view.ClockLbl;
import com.norvidor.client.util.UserAvailableFunctions;

public class ToAllocateUtil {
    private final long giveupAllocTimeout; 
    private final boolean giveupAllocTimeoutDisabled;
    
    public static ToAllocateUtil instance() {
        return SingletonRegistry.getSingleton(ToAllocateUtil.class);
    }
    
    
    public ToAllocateUtil() {
        UserAvailableFunctions uaf = SingletonRegistry.getSingleton(UserAvailableFunctions.class);
        // Converts seconds to milliseconds: for example, 30 becomes 30000.
        giveupAllocTimeout = 1000L * uaf.giveupAllocTimeoutSeconds();
        giveupAllocTimeoutDisabled = uaf.giveupAllocTimeoutDisabled();
    }

    
    public long getGiveupAllocTimeout() {
        return giveupAllocTimeout;
    }

    public boolean isGiveupAllocTimeoutDisabled() {
        return giveupAllocTimeoutDisabled;
    }


    /**
     * Strictly greater: with stamp 1000 and a 30000 ms timeout, the order is expired only once the
     * clock passes 31000. The disabled flag is not checked here.
     */
    public boolean hasReachedTimeout(ToAllocateOrder order) {
        long ctime = ClockLbl.getInstance().getDate().getTime();
        long orderStamp = order.getStamp() + giveupAllocTimeout;
        return ctime > orderStamp;
    }
}
