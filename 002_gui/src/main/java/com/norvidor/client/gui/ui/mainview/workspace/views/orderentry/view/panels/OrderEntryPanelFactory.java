/*
 * Base factory for order-entry panels: buildOrderPanel is the public entry point and hands the
 * work to the subclass's getOrderPanel.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;

public abstract class OrderEntryPanelFactory
{
    public ConfigurablePanel buildOrderPanel( OrderController controller )
    {
        return getOrderPanel( controller );
    }

    protected abstract ConfigurablePanel getOrderPanel( OrderController controller );

}
