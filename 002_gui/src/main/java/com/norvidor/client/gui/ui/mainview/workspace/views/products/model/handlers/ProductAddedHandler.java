/*
 * Adds a product to the products model, or replaces it, when a product-added event arrives.
 * processEvent only queues the work through SwingTools.invokeLater and returns, so the model
 * changes later on the thread that helper runs tasks on.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductAddedEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.util.SwingTools;

public class ProductAddedHandler extends GenericEventHandler {

	private ProductsModel pModel;
	
	public ProductAddedHandler(ProductsModel model) {

		this.pModel = model;

	}

	@Override
	public void processEvent(final GenericEvent ev) throws Exception {
	
	        Runnable r = new Runnable() {
	
	            @Override
	            public void run() {							
	                // The event is cast inside the task, so an event of the wrong type fails when
	                // the task runs rather than in processEvent.
	                ProductAddedEvent prodEvent = (ProductAddedEvent)ev;
	                IProduct p = prodEvent.getProd();
	                pModel.addOrReplaceProduct(p, true, true);
	            }
	        };
	
	        SwingTools.invokeLater(r);
	
	}
}
