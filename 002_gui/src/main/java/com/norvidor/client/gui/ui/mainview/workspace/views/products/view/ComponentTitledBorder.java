/*
 * Wraps a border and paints a component over its top-left corner as a title, making the top inset
 * at least as tall as that component. paintBorder records in rect where the component was drawn.
 * Clicks, presses and releases on the container that fall inside rect are sent to the component
 * with coordinates made relative to it, and the container then repaints so the component's new
 * state shows. Before the first paint rect is null and no event is passed on.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Border that draws another border and paints a component (the title label with its icon) over
 * its top-left corner. Mouse clicks on that area are passed on to the component, which is never
 * added to the container.
 */
class ComponentTitledBorder implements Border {

	/**
	 * Horizontal position of the title, in pixels from the left edge.
	 */
	private static final int OFFSET = 5;

	private final JComponent comp;
	private final JComponent container;
	private Border border;
	private Rectangle rect;

	ComponentTitledBorder(JComponent comp, JComponent container, Border border) {
		this.comp = comp;
		this.container = container;
		this.border = border;
		container.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				dispatch(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				dispatch(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dispatch(e);
			}
		});
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets borderInsets = border.getBorderInsets(c);
		Insets insets = getBorderInsets(c);
		// Moves the wrapped border down by half the extra top space so its top line runs through
		// the title; e.g. border top 2 and title height 20 give an inset of 20 and a shift of 9.
		int temp = (insets.top - borderInsets.top) / 2;
		border.paintBorder(c, g, x, y + temp, width, height - temp);
		Dimension size = comp.getPreferredSize();
		// Kept for dispatch, which hit-tests mouse events against it.
		rect = new Rectangle(OFFSET, 0, size.width, size.height);
		SwingUtilities.paintComponent(g, comp, (java.awt.Container) c, rect);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Dimension size = comp.getPreferredSize();
		Insets insets = border.getBorderInsets(c);
		// The wrapped border's other insets are kept.
		insets.top = Math.max(insets.top, size.height);
		return insets;
	}

	private void dispatch(MouseEvent me) {
		if (rect != null && rect.contains(me.getX(), me.getY())) {
			comp.dispatchEvent(new MouseEvent(comp, me.getID(), me.getWhen(), me.getModifiers(),
					me.getX() - rect.x, me.getY() - rect.y, me.getClickCount(), me.isPopupTrigger(), me.getButton()));
			container.repaint();
		}
	}
}
