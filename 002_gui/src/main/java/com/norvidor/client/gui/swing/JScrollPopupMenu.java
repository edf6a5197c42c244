/*
 * A popup menu that stacks its items in a column and shifts them by a vertical scroll bar's value.
 * The bar is shown when there are more items than maximumVisibleRows. The bar is added once in the
 * constructor, and items added without an index go before it, so getComponentCount() - 1 counts
 * the items. show sets the bar's range from the first child's height just before the popup
 * appears. The bar's adjustment listener lays out and repaints on every value change, and the
 * wheel moves the value by one row per notch.
 */
package com.norvidor.client.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseWheelEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;

/**
 * Popup menu that shows at most maximumVisibleRows items and scrolls the rest with a scroll bar or
 * the mouse wheel. Items are added to the menu itself.
 */
public class JScrollPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	private final int maximumVisibleRows;

	private final JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);

	public JScrollPopupMenu(int maximumVisibleRows) {
		this.maximumVisibleRows = maximumVisibleRows;
		setLayout(new ScrollLayout());
		scrollBar.addAdjustmentListener(e -> {
			doLayout();
			repaint();
		});
		// Added through super.addImpl, so the bar goes in directly as the only child; items are
		// then inserted before it.
		super.addImpl(scrollBar, null, -1);
		addMouseWheelListener((MouseWheelEvent e) -> {
			// getWheelRotation is negative when rolling up, so the step moves the bar up; setValue
			// keeps the value within the bar's range.
			int step = e.getWheelRotation() * scrollBar.getUnitIncrement();
			scrollBar.setValue(scrollBar.getValue() + step);
			e.consume();
		});
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		// items go before the scroll bar, which stays the last child
		super.addImpl(comp, constraints, index < 0 ? getComponentCount() - 1 : index);
	}

	/**
	 * Disables the only checked item left, so at least one item stays checked; enables the items
	 * otherwise.
	 */
	public void updateEnabledStatus() {
		int checked = 0;
		for (Component comp : getComponents()) {
			if (comp instanceof JCheckBoxMenuItem && ((JCheckBoxMenuItem) comp).isSelected()) {
				checked++;
			}
		}
		for (Component comp : getComponents()) {
			if (comp instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem item = (JCheckBoxMenuItem) comp;
				// A checked item is disabled only when it is the single checked one. With one of
				// three checked, that one is disabled and the two unchecked stay enabled. With two
				// checked, all three are enabled.
				item.setEnabled(checked > 1 || !item.isSelected());
			}
		}
	}

	@Override
	public void show(Component invoker, int x, int y) {
		// Minus one for the scroll bar.
		int items = getComponentCount() - 1;
		scrollBar.setVisible(items > maximumVisibleRows);
		if (items > 0) {
			// Every row is taken to be as high as the first child's preferred height.
			int rowHeight = getComponent(0).getPreferredSize().height;
			scrollBar.setUnitIncrement(rowHeight);
			scrollBar.setBlockIncrement(rowHeight * maximumVisibleRows);
			// Value 0, extent the visible rows, range all rows. With 20-pixel rows, 25 items and
			// 10 visible rows, the extent is 200 and the maximum 500, so the value runs from 0 to
			// 300. Each show starts back at the top.
			scrollBar.setValues(0, rowHeight * Math.min(items, maximumVisibleRows), 0, rowHeight * items);
		}
		super.show(invoker, x, y);
	}

	/**
	 * Stacks the items vertically, shifted by the scroll bar value, with the bar on the right.
	 */
	private class ScrollLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			int width = 0;
			int height = 0;
			int rows = 0;
			for (Component comp : parent.getComponents()) {
				if (comp != scrollBar && comp.isVisible()) {
					Dimension d = comp.getPreferredSize();
					width = Math.max(width, d.width);
					// Only the first maximumVisibleRows visible items add height, while the width
					// takes the widest of all of them.
					if (rows++ < maximumVisibleRows) {
						height += d.height;
					}
				}
			}
			if (scrollBar.isVisible()) {
				width += scrollBar.getPreferredSize().width;
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
			int width = parent.getWidth() - insets.left - insets.right;
			int height = parent.getHeight() - insets.top - insets.bottom;
			if (scrollBar.isVisible()) {
				int barWidth = scrollBar.getPreferredSize().width;
				width -= barWidth;
				// The bar takes the right edge for the full inner height, and the items get the
				// width that is left.
				scrollBar.setBounds(insets.left + width, insets.top, barWidth, height);
			}
			// Starting above the top by the scroll value moves the items up; rows outside the
			// popup fall beyond its bounds and are clipped.
			int y = insets.top - (scrollBar.isVisible() ? scrollBar.getValue() : 0);
			for (Component comp : parent.getComponents()) {
				if (comp != scrollBar && comp.isVisible()) {
					int h = comp.getPreferredSize().height;
					comp.setBounds(insets.left, y, width, h);
					y += h;
				}
			}
		}
	}
}
