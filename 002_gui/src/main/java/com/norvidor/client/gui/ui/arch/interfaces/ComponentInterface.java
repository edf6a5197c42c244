package com.norvidor.client.gui.ui.arch.interfaces;

import java.awt.Dimension;
import java.util.Collection;

/**
 * Shared by View and SplitPaneInterface, so a split pane can hold views or further split panes as
 * its halves.
 */
public interface ComponentInterface {

	public void setSize(int width, int height);

	public Dimension getSize();

	public Dimension getMinimumSize();

	public void setPreferredSize(Dimension preferredSize);

	/**
	 * Removable declares the same signature, so a View satisfies both with one implementation.
	 */
	public void removalAction();

	public void setSize(Dimension size);

	/**
	 * Gets a collection of the components.
	 */
	public Collection<ComponentInterface> getComps();

	/**
	 * Adds a component with its corresponding constraints.
	 */
	public void add(ComponentInterface comp, Object constraints);

	/**
	 * Adds a component.
	 */
	public void add(ComponentInterface comp);
}
