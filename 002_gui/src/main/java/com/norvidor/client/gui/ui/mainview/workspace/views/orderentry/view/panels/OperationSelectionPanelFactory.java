/*
 * Supplies the operation selection panel to order-entry code through the OrderEntryPanelFactory
 * contract. It creates the panel on first request and reuses it after that.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;

public class OperationSelectionPanelFactory
    extends OrderEntryPanelFactory
{
    private ConfigurablePanel operationSelectionPanel;


    /**
     * Only the first call's controller is used; later calls return the cached panel, whatever
     * controller they pass.
     */
    protected ConfigurablePanel getOrderPanel( OrderController controller )
    {
        if ( operationSelectionPanel == null )
        {
            operationSelectionPanel = new OperationSelectionPanel( controller );
        }
        return operationSelectionPanel;
    }

}
