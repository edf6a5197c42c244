package com.norvidor.client.gui.ui.mainview.view;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Tabbed pane whose tabs can be dragged with the left mouse button to another position.
 */
public class DnDTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Index of the tab being dragged, -1 when no drag is in progress.
	 */
	private int dragIndex = -1;

	public DnDTabbedPane() {
		MouseAdapter dragger = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				dragIndex = SwingUtilities.isLeftMouseButton(e) ? indexAtLocation(e.getX(), e.getY()) : -1;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragIndex < 0) {
					return;
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				int target = indexAtLocation(e.getX(), e.getY());
				if (target >= 0 && target != dragIndex) {
					moveTab(dragIndex, target);
					dragIndex = target;
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dragIndex = -1;
				setCursor(Cursor.getDefaultCursor());
			}
		};
		addMouseListener(dragger);
		addMouseMotionListener(dragger);
	}

	/**
	 * Moves the tab at from to index to, keeping its title, icon, tooltip, state and mnemonic, and
	 * leaves it selected.
	 */
	protected void moveTab(int from, int to) {
		Component comp = getComponentAt(from);
		String title = getTitleAt(from);
		Icon icon = getIconAt(from);
		String tip = getToolTipTextAt(from);
		boolean enabled = isEnabledAt(from);
		int mnemonic = getMnemonicAt(from);
		Component tabComponent = getTabComponentAt(from);

		remove(from);
		insertTab(title, icon, comp, tip, to);
		setEnabledAt(to, enabled);
		if (mnemonic > 0) {
			setMnemonicAt(to, mnemonic);
		}
		setTabComponentAt(to, tabComponent);
		setSelectedIndex(to);
	}
}
