/*
 * Describes a split pane built on ComponentInterface: two child components placed top/bottom or
 * left/right, an orientation and a divider location, plus a lookup of the component on the other
 * side of a given view.
 */
package com.norvidor.client.gui.ui.arch.interfaces;

import java.awt.Dimension;

public interface SplitPaneInterface extends ComponentInterface
{
	public ComponentInterface getOppositePanel(View panel);

	public int getPreferredSizeHeight();

	public int getPreferredSizeWidtht();

	public void setOrientation(int orientation);

	public void setDividerLocation(int divider);

	public void setTopComponent(ComponentInterface component);

	public void setBottomComponent(ComponentInterface component);

	public void setLeftComponent(ComponentInterface component);

	public void setRightComponent(ComponentInterface component);

	/**
	 * Redeclares setPreferredSize from ComponentInterface with the same signature, so this adds no
	 * new requirement for implementers.
	 */
	public void setPreferredSize(Dimension preferredSize);

	public int getOrientation();

	public int getDividerLocation();

	public ComponentInterface getTopComp();

	public ComponentInterface getBottomComp();
}
