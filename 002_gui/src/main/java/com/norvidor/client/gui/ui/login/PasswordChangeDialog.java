/*
 * A dialog that takes a username, the current password and the new one twice, checks them locally,
 * and sends the change through the OrderRoutingConnectionManager singleton on a SwingWorker. The
 * constructor fills in the username and builds a GridBagLayout form: a row per field, a
 * requirements label and the buttons. It makes OK the default button, so Enter submits. On OK, a
 * failed check shows an error and leaves the dialog open. Otherwise OK is disabled, the wait
 * cursor is set and the server call runs off the Event Dispatch Thread. done, back on that thread,
 * restores both and either reports success and closes or shows the failure.
 */
package com.norvidor.client.gui.ui.login;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.webservices.WSException;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Asks the current password and the new one twice, and hands them to the connection manager,
 * which changes the password of the given user on the server.
 */
public class PasswordChangeDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(PasswordChangeDialog.class);

	private final Lang lang = Lang.instance();

	/**
	 * The field is editable, so the change goes to whatever username is in it when OK is pressed,
	 * not necessarily the one passed in.
	 */
	private final JTextField usernameFld = new JTextField(20);
	private final JPasswordField currentFld = new JPasswordField(20);
	private final JPasswordField newFld = new JPasswordField(20);
	private final JPasswordField repeatFld = new JPasswordField(20);
	private final JButton okButton = new JButton(lang.getLocalString(I18N.accept));
	private final JButton cancelButton = new JButton(lang.getLocalString(I18N.cancel));

	public PasswordChangeDialog(Frame owner, boolean modal, String username) {
		super(owner, Lang.instance().getLocalString(I18N.ChangePassword_title), modal);
		usernameFld.setText(username);
		initComponents();
		okButton.addActionListener(e -> changePassword());
		cancelButton.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(okButton);
		setResizable(false);
		pack();
	}

	private void initComponents() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		// Every cell shares these insets and is anchored left until the buttons row switches to
		// center.
		gc.insets = new Insets(5, 10, 5, 10);
		gc.anchor = GridBagConstraints.WEST;

		addRow(panel, gc, 0, lang.getLocalString(I18N.Login_username), usernameFld);
		addRow(panel, gc, 1, lang.getLocalString(I18N.ChangePassword_currentPassword), currentFld);
		addRow(panel, gc, 2, lang.getLocalString(I18N.ChangePassword_newPassword), newFld);
		addRow(panel, gc, 3, lang.getLocalString(I18N.ChangePassword_repeatNewPassword), repeatFld);

		gc.gridx = 0;
		gc.gridy = 4;
		// gridwidth stays 2 from here on, for the buttons row too; addRow expects 1, so all field
		// rows are added before this point.
		gc.gridwidth = 2;
		// HTML is used so the four requirement lines break inside one label.
		panel.add(new JLabel("<html>" + lang.getLocalString(I18N.ChangePassword_requirements_1) + "<br>"
				+ lang.getLocalString(I18N.ChangePassword_requirements_2) + "<br>"
				+ lang.getLocalString(I18N.ChangePassword_requirements_3) + "<br>"
				+ lang.getLocalString(I18N.ChangePassword_requirements_4) + "</html>"), gc);

		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		gc.gridy = 5;
		gc.anchor = GridBagConstraints.CENTER;
		panel.add(buttons, gc);
		getContentPane().add(panel);
	}

	/**
	 * The one GridBagConstraints is shared; GridBagLayout copies it on each add, so changing gridx
	 * and gridy afterwards does not move components already placed.
	 */
	private void addRow(JPanel panel, GridBagConstraints gc, int row, String label, JTextField field) {
		gc.gridy = row;
		gc.gridx = 0;
		panel.add(new JLabel(label), gc);
		gc.gridx = 1;
		panel.add(field, gc);
	}

	/**
	 * The checks here only spare a server round trip; the server applies the password rules.
	 */
	private void changePassword() {
		// Only the username is trimmed; the passwords are compared exactly as typed.
		final String username = usernameFld.getText().trim();
		final String current = new String(currentFld.getPassword());
		final String newPassword = new String(newFld.getPassword());
		String repeated = new String(repeatFld.getPassword());

		// The checks run in order and only the first failing one is shown. For example, an empty
		// current password with mismatched new values reports only the empty value.
		if (username.isEmpty() || current.isEmpty() || newPassword.isEmpty()) {
			showError(lang.getLocalString(I18N.ChangePassword_err_emptyValue));
		}
		else if (!newPassword.equals(repeated)) {
			showError(lang.getLocalString(I18N.ChangePassword_err_valuesMismatch));
		}
		else if (newPassword.equals(current)) {
			showError(lang.getLocalString(I18N.ChangePassword_err_valueMachesOld));
		}
		else {
			// Disabled so that a second click cannot start another request while this one runs.
			okButton.setEnabled(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			new SwingWorker<Void, Void>() {
				@Override
				protected Void doInBackground() throws Exception {
					// Runs off the Event Dispatch Thread so the dialog keeps painting while the
					// server answers.
					SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class)
							.changePassword(username, current, newPassword);
					return null;
				}

				@Override
				protected void done() {
					// done runs on the Event Dispatch Thread whether the call succeeded or threw,
					// so the button and cursor are always restored.
					okButton.setEnabled(true);
					setCursor(Cursor.getDefaultCursor());
					// get rethrows anything doInBackground threw, wrapped in an
					// ExecutionException.
					try {
						get();
						JOptionPane.showMessageDialog(PasswordChangeDialog.this,
								lang.getLocalString(I18N.operationSuccessful),
								lang.getLocalString(I18N.ChangePassword_title), JOptionPane.INFORMATION_MESSAGE);
						// The dialog closes only after success; after an error it stays open for
						// another try.
						dispose();
					}
					catch (InterruptedException e) {
						log.error("", e);
					}
					catch (ExecutionException e) {
						log.error("Password change failed", e.getCause());
						// the web service explains a rejection; anything else means it could not be reached
						showError(e.getCause() instanceof WSException ? e.getCause().getMessage()
								: lang.getLocalString(I18N.ChangePassword_errorConnectingToPasswordService));
					}
				}
			}.execute();
		}
	}

	/**
	 * Every error is shown modally under the dialog's title.
	 */
	private void showError(String message) {
		JOptionPane.showMessageDialog(this, message, lang.getLocalString(I18N.ChangePassword_title),
				JOptionPane.ERROR_MESSAGE);
	}
}
