/*
 * Operations of the graph panel: labelling its button, clearing and feeding the plot, setting the
 * auto range, and linking to or unlinking from a product or symbol. It also shows or hides a
 * no-data indicator and enables refresh.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.graph.interfaces;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.controller.GraphViewController;
import com.norvidor.client.gui.ui.mainview.workspace.views.graph.model.GraphModel;

/**
 * 
 * Class description: Defines the graph view interface
 * 
 */
public interface GraphView extends View<GraphViewController, GraphModel>
{
	public void updateButtonLabel(String label);
	public void clearGraph();
	public void updateGraphWith(Long key, double tick);
	public void setFixedAutoRange(Long refreshRate);
	public Long getFixedAutoRange();
	public void linkToThisSelected(IProduct prod);
	/**
	 * Unlike the other methods, linking by symbol declares the checked ApplicationException and
	 * ServiceException, which callers must handle.
	 */
	public void linkTo(String symbol) throws ApplicationException, ServiceException;
	public void unlinkAndShowThisSelected(IProduct prod);
	public void showNoDataAvailable();
	public void hideNoDataAvailable();
	public void enableRefresh(boolean enabled);
}
