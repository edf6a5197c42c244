/*
 * Shows a modal, non-resizable error window. It contains a heading label with the look and feel's
 * error icon, a read-only monospaced text area in a scroll pane, and a row of Copy All, Copy
 * Selection and Close buttons. The constructor builds and packs the layout before wiring the
 * buttons, because the listeners use the buttons and text area created during layout. Both copy
 * buttons go through copyToClipboard, which puts plain text on the system clipboard. The main
 * method applies the BrownSugar Plastic theme and opens the dialog with localized titles and
 * multi-line text.
 */
package com.norvidor.client.gui.ui.login;

import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ErrorDialog extends JDialog {

	private JTextArea textArea;
	private JScrollPane textAreaScrollPane;
	private JButton closeButton;
	private JButton copyAllButton;
	private JButton copySelectionButton;

	/**
	 * title is the window title, title2 the heading shown beside the error icon, and contents the
	 * scrollable detail text.
	 */
	public ErrorDialog(String title, String title2, String contents) {
		super();
		initComponents(title, title2, contents);
		wireButtons();
	}

	private void initComponents(String title, String title2, String contents) {

		this.setResizable(false);
		JPanel panel = new JPanel(new GridBagLayout());
		this.getContentPane().add(panel);

		this.setTitle(title);
		// APPLICATION_MODAL blocks input to every other window of the application while this one
		// is shown.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		// Rows 0 and 1 share these constraints: the heading and the scroll pane both fill their
		// cells with weight 1.
		gc.anchor = GridBagConstraints.WEST;

		gc.weightx = 1;
		gc.weighty = 1;
		gc.fill = GridBagConstraints.BOTH;

		int margin = 10;
		// Margins of 10 on top, left and right with none at the bottom; the button row below adds
		// its own.
		Insets insets = new Insets(margin, margin, 0, margin);
		gc.insets = insets;

		Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon"); 
		JLabel errorMessage = new JLabel(title2, errorIcon, SwingConstants.LEFT);
		panel.add(errorMessage, gc);

		// 10 rows by 60 columns sets the text area's preferred size.
		textArea = new JTextArea(10, 60);
		textArea.setEditable(false);
		// Focusable though not editable, so the user can select text for Copy Selection.
		textArea.setFocusable(true);
		textArea.setBackground(Color.WHITE);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

		textArea.setText(contents);
		// Moves the caret back to the start so the scroll pane shows the first line instead of
		// following the caret to the end after setText.
		textArea.setCaretPosition(0);
		textAreaScrollPane = new JScrollPane(textArea);
		// Minimum set to preferred, so GridBagLayout does not shrink the scroll pane toward its
		// small minimum when space is short.
		textAreaScrollPane.setMinimumSize(textAreaScrollPane.getPreferredSize());

		gc.gridy++;
		panel.add(textAreaScrollPane, gc);

		// New constraints for row 2: the buttons fill horizontally only and get margins on all
		// four sides, including the bottom.
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = 1;

		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(margin, margin, margin, margin);
		panel.add(createButtonPanel(), gc);

		// pack sizes the dialog to its preferred layout; as the dialog is not resizable, this size
		// is final.
		pack();
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel();
		copyAllButton = new JButton(Lang.instance().getLocalString(I18N.copyAll));
		panel.add(copyAllButton);
		copySelectionButton = new JButton(Lang.instance().getLocalString(I18N.copySelection));
		panel.add(copySelectionButton);
		closeButton = new JButton(Lang.instance().getLocalString(I18N.close));
		panel.add(closeButton);
		return panel;
	}

	private void wireButtons() {

		this.addWindowListener(new WindowAdapter() {
			// Closing through the title bar only hides; disposal happens only when the default
			// close operation asks for it, as main sets.
			public void windowClosing(WindowEvent windowEvent) {
				setVisible(false);
			}
		});

		// Close hides and then disposes.
		closeButton.addActionListener(e -> {
			setVisible(false);
			dispose();
		});

		copyAllButton.addActionListener(e -> copyToClipboard(textArea.getText()));
		// getSelectedText returns null when nothing is selected, and copyToClipboard turns that
		// into an empty string.
		copySelectionButton.addActionListener(e -> copyToClipboard(textArea.getSelectedText()));
	}

	private void copyToClipboard(String text) {
		if (text == null) {
			text = "";
		}
		StringSelection data = new StringSelection(text);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The StringSelection serves as both the contents and the clipboard owner.
		clipboard.setContents(data, data);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {

			// The theme is installed before the dialog is created, so the dialog is built with it.
			LookAndFeelManager.instance().setPlasticThemeOnUIManager(new BrownSugar());

			final String EOL = System.lineSeparator();
			StringBuilder sb = new StringBuilder();
			sb.append("A forgetful old gasman named Dieter,").append(EOL);
			sb.append("Who went poking around his gas heater,").append(EOL);
			sb.append("Touched a leak with his light;").append(EOL);
			sb.append("He blew out of sight-").append(EOL);
			sb.append("And, as everyone who knows anything about poetry can tell you,").append(EOL);
			sb.append("he also ruined the meter.\n").append(EOL).append(EOL);
			sb.append("There once was a runner named Dwight").append(EOL);
			sb.append("Who could speed even faster than light.").append(EOL);
			sb.append("He set out one day").append(EOL);
			sb.append("In a relative way").append(EOL);
			sb.append("And returned on the previous night.").append(EOL).append(EOL);
			sb.append("There was a young maid from Madras").append(EOL);
			sb.append("Who had a magnificent ass;").append(EOL);
			sb.append("Not rounded and pink,").append(EOL);
			sb.append("As you probably think -").append(EOL);
			sb.append("It was grey, had long ears, and ate grass.").append(EOL);
			
			String title = Lang.instance().getLocalString(I18N.Login_connecting);
			String title2 = Lang.instance().getLocalString(I18N.Login_connectionFailed);
			
			ErrorDialog dialog = new ErrorDialog(title, title2, sb.toString());
			// Disposes on window close instead of the JDialog default of hiding.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		});
	}
}
