/*
 * Standalone Swing program that opens an empty frame and shows a popup menu when the platform's
 * popup trigger is pressed over it. The menu has two items, each with an Alt accelerator, and
 * choosing an item only logs a message.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import java.awt.Event;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AcceleratorTest {
	private static final Log log = LogFactory.getLog(AcceleratorTest.class);
	
	JPopupMenu popup;


	public static void main(String[] args) {
		log.info("Testing popup accelerators..");

		AcceleratorTest tester = new AcceleratorTest();
		tester.createGui();
	}

	private void createGui() {
		// All components are built on the event dispatch thread. The popup field is assigned in
		// the same task that adds the listener, so it is set before any mouse event can be
		// dispatched to that listener.
		SwingUtilities.invokeLater(() -> {

			JFrame frame = new JFrame();
			frame.setSize(200, 200);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setVisible(true);

			frame.addMouseListener(new PopupListener());

			popup = new JPopupMenu("Pick one..");

			JMenuItem item1 = new JMenuItem("France");
			popup.add(item1);
			item1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.ALT_MASK));
			item1.addActionListener(e -> log.info("You chose your bith country"));

			JMenuItem item2 = new JMenuItem("Argentina");
			popup.add(item2);
			item2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.ALT_MASK));
			item2.addActionListener(e -> log.info("Oops ! You chose Peronia"));

		});
	}

	private class PopupListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * Both press and release call this because platforms differ in which of the two reports
		 * isPopupTrigger.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

}
