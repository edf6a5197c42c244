/*
 * Supplies an OrderInputPanel through the OrderEntryPanelFactory contract, creating it on first
 * request and returning that same instance afterwards.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;

public class OrderInputPanelFactory
    extends OrderEntryPanelFactory
{
    private ConfigurablePanel orderInputPanel;

    /**
     * The controller given on the first call is the one bound to the panel; later controllers are
     * ignored.
     */
    protected ConfigurablePanel getOrderPanel( OrderController controller )
    {
        if ( orderInputPanel == null )
            orderInputPanel = new OrderInputPanel( controller );
        return orderInputPanel;
    }

}
