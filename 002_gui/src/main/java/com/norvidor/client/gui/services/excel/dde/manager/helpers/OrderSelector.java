/*
 * Picks which of a batch of orders may be sent now.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import java.util.Collection;

public interface OrderSelector {
    <T> Collection<T> selectOrders(Collection<T> orders);
}
