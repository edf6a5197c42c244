/*
 * Abstract non-modal dialog that asks a yes/no question with a third button to turn notifications
 * off. Subclasses supply the message text and what disabling does. The constructor builds a
 * centred label above a one-row strip of three buttons, then wires them. Every button hides the
 * dialog, Yes also opens the management dialog, and Escape disposes it.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public abstract class QuoteAlertDialog extends JDialog implements ActionListener {

	/**
	 * Resolved through Lang once per instance during construction, so a later language change does
	 * not relabel an existing dialog.
	 */
	private final String TITLE = Lang.instance().getLocalString(I18N.quotes_quoteAlertDialog_title);
	private final String YES_TEXT = Lang.instance().getLocalString(I18N.yes);
	private final String NO_TEXT = Lang.instance().getLocalString(I18N.no);
	private final String DISABLE_NOTIFICATIONS_TEXT = Lang.instance().getLocalString(I18N.quotes_quoteAlertDialog_disableNotifications);

	protected static final int MARGIN = 10;
	protected static final Dimension PREFERRED_SIZE = new Dimension(750, 100);

	/**
	 * Bound to Escape. Unlike the buttons, which only hide the dialog, this disposes it.
	 */
	final class CloseAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public CloseAction() {
			super("Cancelar");
		}

		public void actionPerformed(ActionEvent ae) {
			dispose();
		}
	}

	private CloseAction closeAction = new CloseAction();

	private JButton okButton;
	private JButton cancelButton;
	private JButton disableButton;

	/**
	 * Built from the runtime subclass name and the logged user, so each subclass and user pair
	 * gets its own name, e.g. subclass Foo and user bob give "Foo_bob".
	 */
	private String oasisName = this.getClass().getSimpleName() + "_" + MainWindow.getLoggedUserFromConnectionService();

	public QuoteAlertDialog(Frame parent) {
		// false makes the dialog non-modal, so the caller is not blocked while it is open.
		super(parent, false);
		setPreferredSize(PREFERRED_SIZE);
		setMinimumSize(PREFERRED_SIZE);
		this.setTitle(TITLE);
		this.getContentPane().setLayout(new GridBagLayout());
		initComponents();
		// Must follow initComponents, because wiring dereferences the buttons it creates.
		wireComponents();
	}

	/**
	 * @return the oasisName
	 */
	public String getOasisName() {
		return oasisName;
	}

	protected abstract String getMessage();

	protected abstract void disableAction();

	@SuppressWarnings("unused")
	private void initComponents() {
		okButton = new JButton(YES_TEXT);
		cancelButton = new JButton(NO_TEXT);
		disableButton = new JButton(DISABLE_NOTIFICATIONS_TEXT);
		// getMessage runs inside the superclass constructor, before subclass field initializers,
		// so it must not depend on them.
		JLabel label = new JLabel(getMessage(),JLabel.CENTER);
		GridBagConstraints c = null;

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 0, 0);
		c.anchor = GridBagConstraints.CENTER;
		this.getContentPane().add(label, c);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 3, MARGIN, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(disableButton);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 0.5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 10, 0, 10);
		this.getContentPane().add(buttonPanel, c);
	}

	public void resetButtons() {
		// Moves focus to the No button, so pressing Enter or Space declines by default.
		cancelButton.requestFocusInWindow();
	}

	private void wireComponents() {
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		disableButton.addActionListener(this);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child currently holds focus.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE_KEY");
		this.getRootPane().getActionMap().put("ESCAPE_KEY", closeAction);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == okButton) {
			ViewManager.instance().showManagementDialog();
		} else if (e.getSource() == disableButton) {
			disableAction();
		}
		// Runs after the chosen action and only hides the dialog, so the same instance can be
		// shown again.
		setVisible(false);
	}
}
