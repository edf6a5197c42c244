package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.View;

/**
 * Interface for defining Panels
 *
 */
public interface PanelOperations extends ComponentInterface {

	/**
	 * Adds a view in place of another panel
	 * @param view the view to be added
	 * @param panelToReplace the panel where the view will be placed
	 */
	public void addView(ComponentInterface view, ComponentInterface panelToReplace);

	/**
	 * Removes a view, putting a default view in its place
	 * @param panelToRemove the view to be removed
	 * @return the default view that takes its place
	 */
	public View<?,?> removeView(ComponentInterface panelToRemove);

	/**
	 * Divides a panel in two panels
	 * @param panel the panel to divide
	 * @param orientation the panel orientation either vertical or horizontal
	 */
	public void divide(ComponentInterface panel, int orientation);

	/**
	 * Combines the travelling panel into the enclosing panel
	 * @param travellingPanel the panel that is going to be combined
	 */
	public void combine(ComponentInterface travellingPanel);
	
	/**
	 * Close the view 
	 * @param closePanel the panel that is going to be closed
	 */
	public void close(ComponentInterface closePanel);

	/**
	 * Puts the travelling panel in place of the base panel
	 */
	public void combinePanels(ComponentInterface travellingPanel,ComponentInterface basePanel);
	
	
}
