/*
 * Handles the graph view's button. A click is queued on the Swing event thread, and then the
 * model's focused product decides the outcome. With no product an error dialog is shown; otherwise
 * the model's linked flag chooses between linking the view to the product and unlinking it to show
 * the product.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.graph.controller;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.interfaces.GraphView;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.GraphModel;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 
 * Class description: Controls interaction with the graph view
 * 
 */
public class GraphViewController extends DefaultViewController implements ActionListener
{
	private GraphView view;
	private GraphModel model;
	
	public GraphViewController(View view, ManageableModel model) {
		super(view, model);
		// Typed copies of the inherited view and model, cast once here, so the wrong types fail at
		// construction.
		this.view = (GraphView)view;
		this.model = (GraphModel)model;
	}

	
	/**
     * Invoked when an action occurs.
     */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() instanceof JButton)
		{
			// invokeLater queues the work to run later on the event dispatch thread, after the
			// current event has returned.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					doButtonActions();
				}
			});
		}
	}

	private void doButtonActions()
	{
		IProduct prod = model.getFocusedProduct();
		if (prod == null)
		{
			JOptionPane.showMessageDialog(null, Lang.instance().getLocalString(I18N.GraphView_error_noContractSelected), 
				  	Lang.instance().getLocalString(I18N.GraphView_generatingGraph), JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			// The linked flag is only read here, so which branch the next click takes depends on
			// the view methods updating the model.
			if (!model.isLinked())
			{
				view.linkToThisSelected(prod);
			}
			else
			{
				view.unlinkAndShowThisSelected(prod);
			}
		}
	}

	
}
