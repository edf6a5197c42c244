/*
 * Declares the order-entry view, tied to OrderController and OrderModel through View, which
 * reports and changes its ActionMode and shows titled error messages; the constants name its
 * selection and order-input panels.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.OrderController;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.OrderModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels.ActionMode;

/**
 * 
 *  OrderView interface 
 */
public interface OrderView extends View<OrderController, OrderModel>
{
  String SELECTION_PANEL = "SELECTION_PANEL";
  String ORDER_INPUT_PANEL = "ORDER_INPUT_PANEL";

  ActionMode getActiveMode();

  void changeToMode(ActionMode actionMode);

  /**
   * The message text and the title are passed separately.
   */
  void showErrorMsg(String errorMsg, String title);
}
