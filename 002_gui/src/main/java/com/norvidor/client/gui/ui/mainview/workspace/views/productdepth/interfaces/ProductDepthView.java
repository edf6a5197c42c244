/*
 * Declares what a product depth view must accept beyond View: four row lists for bids, asks and
 * their totals, plus the product label text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.interfaces;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.controller.ProductDepthController;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.model.ProductDepthModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.Row;

import java.util.List;

public interface ProductDepthView extends View<ProductDepthController, ProductDepthModel> {

    /**
     * The four lists arrive separately, in the order bids, asks, bid totals, ask totals, together
     * with a refresh type string.
     */
    void refreshView(List<Row> bidEntries, List<Row> askEntries, List<Row> bidTotalEntries, List<Row> askTotalEntries,
            String refreshType);

    void setProductLabelText(String text);
}
