/*
 * Modal dialog that edits two proxy sections, FIX and REST, against the shared SimpleProxySettings
 * instance. Showing it goes through setVisible, which copies the settings into the fields. Accept
 * runs save, which checks the ports, copies the fields back, calls persist and hides the dialog. A
 * radio-button group holds the mode of each section, and updateEnabled enables a section's host,
 * port and type fields only while its user-defined mode is selected.
 */
package com.norvidor.client.gui.ui.login;

import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.proxy.ProxyVersion;
import com.norvidor.client.util.proxy.SimpleProxySettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Edits the proxy used by the FIX connection and by the REST services and saves it through
 * SimpleProxySettings. Every time it is shown it starts from the stored settings.
 */
public class SimpleProxyDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The choices of the FIX proxy type combo. load falls back to HTTP_1_1 when no version is
	 * stored. The combo is not editable, so a stored version outside this list leaves the previous
	 * choice selected.
	 */
	private static final ProxyVersion[] FIX_VERSIONS = { ProxyVersion.HTTP_1_0, ProxyVersion.HTTP_1_1,
			ProxyVersion.SOCKS_4, ProxyVersion.SOCKS_4A, ProxyVersion.SOCKS_5 };

	/**
	 * Declared before the widgets because field initializers run in text order and the
	 * radio-button labels below read it.
	 */
	private final Lang lang = Lang.instance();

	private final JRadioButton fixDirect = new JRadioButton(lang.getLocalString(I18N.ProxyDialog_direct));
	private final JRadioButton fixUserDefined = new JRadioButton(lang.getLocalString(I18N.ProxyDialog_userDefined));
	private final JComboBox<ProxyVersion> fixType = new JComboBox<ProxyVersion>(FIX_VERSIONS);
	private final JTextField fixHost = new JTextField(20);
	private final JTextField fixPort = new JTextField(6);

	private final JRadioButton restDirect = new JRadioButton(lang.getLocalString(I18N.ProxyDialog_direct));
	private final JRadioButton restSystem = new JRadioButton(lang.getLocalString(I18N.ProxyDialog_useSystemProperties));
	private final JRadioButton restUserDefined = new JRadioButton(lang.getLocalString(I18N.ProxyDialog_userDefined));
	private final JTextField restHost = new JTextField(20);
	private final JTextField restPort = new JTextField(6);

	public SimpleProxyDialog() {
		super();
		setTitle(lang.getLocalString(I18N.ProxyDialog_settings));
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setResizable(false);

		// The groups make the modes exclusive, so selecting one button deselects the others of its
		// section.
		ButtonGroup fixGroup = new ButtonGroup();
		fixGroup.add(fixDirect);
		fixGroup.add(fixUserDefined);
		ButtonGroup restGroup = new ButtonGroup();
		restGroup.add(restDirect);
		restGroup.add(restSystem);
		restGroup.add(restUserDefined);

		JPanel fixPanel = createSection(I18N.ProxyDialog_fixPreferences, new JComponent[] { fixDirect, fixUserDefined },
				fixHost, fixPort);
		// addRow places each row below those already in the panel, so the type combo and the note
		// come after the Host and Port rows that createSection added.
		addRow(fixPanel, lang.getLocalString(I18N.ProxyDialog_useProxy), fixType);
		addRow(fixPanel, null, new JLabel(lang.getLocalString(I18N.ProxyDialog_socks5note)));
		JPanel restPanel = createSection(I18N.ProxyDialog_restPreferences,
				new JComponent[] { restDirect, restSystem, restUserDefined }, restHost, restPort);

		// One listener per section is enough, because leaving the user-defined mode deselects that
		// button, and that fires its item event too.
		restUserDefined.addItemListener(e -> updateEnabled());
		fixUserDefined.addItemListener(e -> updateEnabled());

		JPanel center = new JPanel();
		center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
		center.add(fixPanel);
		center.add(restPanel);

		JButton okButton = new JButton(lang.getLocalString(I18N.accept));
		JButton cancelButton = new JButton(lang.getLocalString(I18N.cancel));
		okButton.addActionListener(e -> save());
		cancelButton.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in any field runs save.
		getRootPane().setDefaultButton(okButton);
		pack();
	}

	private JPanel createSection(I18N title, JComponent[] modes, JTextField host, JTextField port) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(lang.getLocalString(title)));
		JPanel modePanel = new JPanel();
		for (JComponent mode : modes) {
			modePanel.add(mode);
		}
		addRow(panel, null, modePanel);
		addRow(panel, "Host", host);
		addRow(panel, "Port", port);
		return panel;
	}

	private void addRow(JPanel panel, String label, JComponent field) {
		GridBagConstraints gc = new GridBagConstraints();
		// Each row adds two components, so rows take gridy 0, 2, 4 and so on. The odd rows stay
		// empty and take no height, so the rows keep the order of the calls.
		gc.gridy = panel.getComponentCount();
		gc.insets = new Insets(3, 8, 3, 8);
		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 0;
		// A null label still gets an empty label, so the field stays in column 1.
		panel.add(new JLabel(label == null ? "" : label), gc);
		gc.gridx = 1;
		panel.add(field, gc);
	}

	private void updateEnabled() {
		boolean fix = fixUserDefined.isSelected();
		fixType.setEnabled(fix);
		fixHost.setEnabled(fix);
		fixPort.setEnabled(fix);
		boolean rest = restUserDefined.isSelected();
		restHost.setEnabled(rest);
		restPort.setEnabled(rest);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Loading happens before super.setVisible, which blocks for this application-modal
			// dialog until it is hidden, so the fields are filled when it appears. Hiding reloads
			// nothing.
			load(SimpleProxySettings.instance());
		}
		super.setVisible(visible);
	}

	private void load(SimpleProxySettings settings) {
		fixUserDefined.setSelected(settings.isFixProxyActive());
		fixDirect.setSelected(!settings.isFixProxyActive());
		fixType.setSelectedItem(settings.getFixProxyVersion() == null ? ProxyVersion.HTTP_1_1 : settings.getFixProxyVersion());
		fixHost.setText(settings.getFixProxyHost());
		fixPort.setText(settings.getFixProxyPort());

		// Exactly one of these three expressions is true: inactive gives direct, active with
		// system properties gives system, and otherwise user defined. In a button group
		// setSelected(false) does not deselect, so that one button ends selected whatever the
		// order of the calls.
		restDirect.setSelected(!settings.isRestProxyActive());
		restSystem.setSelected(settings.isRestProxyActive() && settings.isUseSystemProperties());
		restUserDefined.setSelected(settings.isRestProxyActive() && !settings.isUseSystemProperties());
		restHost.setText(settings.getRestProxyHost());
		restPort.setText(settings.getRestProxyPort());
		// setSelected fires no item event for a button that is already selected, so the enabled
		// state is set here directly.
		updateEnabled();
	}

	private void save() {
		// the connections parse the port, so a user defined proxy needs a number
		if ((fixUserDefined.isSelected() && !isPort(fixPort.getText()))
				|| (restUserDefined.isSelected() && !isPort(restPort.getText()))) {
			// The dialog stays open with the entered values so the user can correct the port.
			JOptionPane.showMessageDialog(this, "Port", lang.getLocalString(I18N.error), JOptionPane.ERROR_MESSAGE);
			return;
		}
		SimpleProxySettings settings = SimpleProxySettings.instance();
		settings.setFixProxyActive(fixUserDefined.isSelected());
		settings.setFixProxyVersion((ProxyVersion) fixType.getSelectedItem());
		settings.setFixProxyHost(fixHost.getText().trim());
		settings.setFixProxyPort(fixPort.getText().trim());

		// The REST proxy counts as active for both the system-properties and the user-defined
		// modes; useSystemProperties tells them apart.
		settings.setRestProxyActive(!restDirect.isSelected());
		settings.setUseSystemProperties(restSystem.isSelected());
		settings.setRestProxyHost(restHost.getText().trim());
		settings.setRestProxyPort(restPort.getText().trim());
		settings.persist();
		setVisible(false);
	}

	private static boolean isPort(String text) {
		try {
			int port = Integer.parseInt(text.trim());
			// Accepts 1 to 65535 after trimming: " 8080 " passes, while "0", "65536" and an empty
			// field fail.
			return port > 0 && port < 65536;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}
}
