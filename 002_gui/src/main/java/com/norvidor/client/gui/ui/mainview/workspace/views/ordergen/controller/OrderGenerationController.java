/*
 * Turns the view's "Stop", "Fire" and "Load" action commands into model calls, and for Stop and
 * Fire switches the view to its next state. Load only asks the model to prepare orders; the model
 * itself moves the view to ready-to-send on success, and a validation failure is shown through
 * postError.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.controller;

import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.interfaces.OrderGenerationView;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.model.OrderGenerationModel;
import com.norvidor.client.util.ordergen.OrderGenException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OrderGenerationController extends DefaultViewController implements ActionListener {

	private OrderGenerationModel model;
	private OrderGenerationView view;

	/**
	 * The casts require the view and model to be an OrderGenerationView and an
	 * OrderGenerationModel; other types throw ClassCastException.
	 */
	public OrderGenerationController(View view, ManageableModel model) {
		super(view, model);
        this.model = (OrderGenerationModel)model;
        this.view = (OrderGenerationView)view;
	}

    public void actionPerformed(ActionEvent e) {
        if ("Stop".equals(e.getActionCommand())) {
            model.stop();
            view.readyToPrepare();
        }

        if ("Fire".equals(e.getActionCommand())) {
            model.fireOrders();
            view.readyToStop();
        }
        
        if ("Load".equals(e.getActionCommand())) {
        		try {
				model.prepareOrders();
			} catch (OrderGenException ex) {
				view.postError(ex.getMessage());
			}
        }
    }
    
}
