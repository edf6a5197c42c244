package com.norvidor.client.gui.ui.mainview.view;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Message dialogs that carry a component name, so they can be told apart (for example by UI tests).
 */
public class NamedDialog {

	private NamedDialog() {
	}

	/**
	 * Shows a modal information message with the given icon; the dialog is named name.
	 */
	public static void showMessageDialog(Component parent, String title, String message, Icon icon, String name) {
		JOptionPane pane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, icon);
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setName(name);
		dialog.setVisible(true);
		dialog.dispose();
	}
}
