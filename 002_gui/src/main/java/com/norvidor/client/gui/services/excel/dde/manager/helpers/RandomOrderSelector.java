/*
 * Takes orders in random order, one at a time, while ControlMessagePerTime still allows a message
 * at the current clock time. Chosen orders are removed from the caller's collection, and those
 * left over stay in it.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.gui.ui.mainview.view.ClockLbl;

import java.util.ArrayList;
import java.util.Collection;

public class RandomOrderSelector implements OrderSelector {

    private ControlMessagePerTime control;

    public RandomOrderSelector(int timeInSec, int message) {
        control = new ControlMessagePerTime(timeInSec, message);
    }
    
    public<T> Collection<T> selectOrders(Collection<T> orders) {

        Collection<T> newOrdes = new ArrayList<T>();
        while(orders.size() > 0 && control.newMessage(ClockLbl.getInstance().getDate().getTime())) {
            int index = (int)(Math.random() * orders.size());
            T o = (T) orders.toArray()[index];
            orders.remove(o);
            newOrdes.add(o);
        }
        return newOrdes;
    }
}
