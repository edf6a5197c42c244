/*
 * Declares how depth table renderers get plain and TOB foreground and background colors for a
 * cell, plus a halted flag.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view;

import java.awt.Color;

/**
 * interface for Color providers. 
 */
public interface DepthColorProvider {

	public Color getForeground(int row, int column);

	public Color getTOBForeground(int row, int column);

	public Color getBackground(int row, int column);

	public Color getTOBBackground(int row, int column);

	public void setHalted(boolean halted);

	public boolean isHalted();

}
