/*
 * Contract for order-entry panels that load themselves, optionally for a product configuration and
 * trade order, report their ActionMode, switch state via deshabilitar()/habilitar(), and rescale
 * font and row height.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.PanelConfigurationForProduct;

public interface ConfigurablePanel {
    void loadPanel();
    void loadPanelFor(PanelConfigurationForProduct productPanelConfig);
     void loadPanelFor(PanelConfigurationForProduct productPanelConfig, TradeOrder tradeOrder);
    ActionMode getPanelMode();
    void deshabilitar();
    void habilitar();
    void updateFontAndRowHeight(int fontSizeOffset);

}
