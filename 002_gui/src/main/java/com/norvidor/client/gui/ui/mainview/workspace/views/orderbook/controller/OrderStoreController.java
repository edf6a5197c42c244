/*
 * Connects an order store view and model to the default controller and turns every action event it
 * receives into opening the view's filter dialog.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.controller;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.model.OrderStoreModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.view.OrderStoreViewImpl;

import java.awt.event.ActionEvent;

public class OrderStoreController extends DefaultViewController {

    private final OrderStoreViewImpl view;

    public OrderStoreController(final View view, final ManageableModel model) {
        super(view, model);
        // Both casts make a view or model of any other type fail with ClassCastException when the
        // controller is built.
        this.view = (OrderStoreViewImpl) view;
        this.model = (OrderStoreModel) model;
    }

    /**
     * Opens the filter dialog of the view.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Passes the same event on, so any source wired to this controller opens the filter
        // dialog.
        view.getFilterKit().getOpenFilterDialogAction().actionPerformed(e);
    }

}
