/*
 * Reacts to item selection changes on the product depth view: a selection links the model to the
 * selected product, a deselection unlinks it, and either way the model then refreshes with the
 * focused product.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.controller;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.interfaces.ProductDepthView;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class ProductDepthController extends DefaultViewController implements ActionListener, ItemListener {

    private final ProductDepthModel model;

    public ProductDepthController(View view, ManageableModel model) {
        super(view, model);
        // Both arguments are cast to the product depth types, so passing any other model or view
        // throws ClassCastException at construction.
        this.model = (ProductDepthModel) model;
        this.view = (ProductDepthView) view;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;
        if (selected) {
            model.linkToSelectedProduct();
        } else {
            model.unlinkFromLinkedProduct();
        }
        // Runs after linking or unlinking so that the refresh sees the new link state.
        model.refreshWithFocusedProduct();  
    }

}
