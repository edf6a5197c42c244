/*
 * Shows one cancel-on-disconnect checkbox in a titled box, with a caption label and a change
 * notice. The owning editor passes itself in. matchGuiToStoredPreferences pulls the stored flag
 * from the editor into the checkbox. getCancelOnDisconnectEnabled gives the editor the live
 * checkbox state when it saves. The panel itself only reads configuration through the editor and
 * never writes it.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * JPanel (JSwing) that is the UI control of the Cancel On Disconnect Preferences.
 */

public class CancelOnDisconnectPreferencesPanel extends JPanel implements
		PreferencesPanelInterface {
	/**
	 * Label strings are resolved from Lang once, when the panel is constructed.
	 */
	private final String TITLE = Lang
			.instance()
			.getLocalString(
					I18N.GlobalPrefsEditor_cancelOnDisconnect_title);

	private final String ENABLE_CANCEL_ON_DISCONNECT = Lang
			.instance()
			.getLocalString(
					I18N.GlobalPrefsEditor_cancelOnDisconnect_enableCancelOnDisconnect);

	private final String ENABLE_CANCEL_ON_DISCONNECT_CHANGE_NOTICE = Lang
			.instance()
			.getLocalString(
					I18N.GlobalPrefsEditor_cancelOnDisconnect_changeNotice);

	private CancelOnDisconnectPreferencesEditor editor;

	private static final long serialVersionUID = 1L;

	/**
	 * Created in buildcontentsPanel, which the constructor reaches through initComponents, so it
	 * is set before any getter can be called.
	 */
	private JCheckBox cancelOnDisconnectEnabledCheckBox = null;

	public CancelOnDisconnectPreferencesPanel(
			CancelOnDisconnectPreferencesEditor preferencesEditor) {
		editor = preferencesEditor;
		// Build the UI
		initComponents();
	}

	private void initComponents() {
		JPanel contentsPanel = buildcontentsPanel();

		// The outer layout places the titled contents panel with fixed 10-pixel gaps on every
		// side.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		final int gap = 10;
		// Horizontally the contents panel has at least its minimum width, prefers 206 pixels and
		// may grow without limit.
		layout.setHorizontalGroup(layout.createParallelGroup(
				Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap(gap, gap)
						.addComponent(contentsPanel, GroupLayout.DEFAULT_SIZE,
								206, Short.MAX_VALUE).addContainerGap(gap, gap)));
		// Vertically, minimum and maximum both equal the given preferred size, so the contents
		// panel is held at 153 pixels tall.
		layout.setVerticalGroup(layout.createParallelGroup(
				Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap(gap, gap)
						.addComponent(contentsPanel, GroupLayout.PREFERRED_SIZE,
								153, GroupLayout.PREFERRED_SIZE).addContainerGap(
										gap, gap)));

	}

	/**
	 * Build a panel that shows the cancel on disconnect setting.
	 * 
	 * @return the contents panel
	 */
	private JPanel buildcontentsPanel() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(null, TITLE,
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				FontUtil.TITLE_FONT, new java.awt.Color(255, 255, 255)));

		cancelOnDisconnectEnabledCheckBox = new JCheckBox();

		JLabel cancelOnDisconnectEnabledLabel = new JLabel();
		cancelOnDisconnectEnabledLabel.setForeground(new java.awt.Color(255, 255, 255));
		cancelOnDisconnectEnabledLabel.setText(ENABLE_CANCEL_ON_DISCONNECT);

		JLabel tipLabel = new JLabel();
		tipLabel.setForeground(new java.awt.Color(255, 255, 255));
		// The HTML wrapper lets the notice render across several lines instead of one clipped
		// line.
		tipLabel.setText("<html>" + ENABLE_CANCEL_ON_DISCONNECT_CHANGE_NOTICE + "</html>");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(panel);
		panel.setLayout(layout);
		final int gap = 10;
		// Horizontally, the caption label grows to take spare width, followed by a 10-pixel gap,
		// the checkbox (no wider than its 206-pixel preference) and a fixed 100-pixel trailing
		// gap. The tip label shares the same leading-aligned column below them.
		layout.setHorizontalGroup(layout
				.createSequentialGroup()
				.addContainerGap(gap, gap)
				.addGroup(
						layout.createParallelGroup(Alignment.LEADING)

						.addGroup(
								layout.createSequentialGroup()
								.addComponent(cancelOnDisconnectEnabledLabel,
										GroupLayout.DEFAULT_SIZE, 206,
										Short.MAX_VALUE)
										.addGap(gap, gap, gap)
										.addComponent(cancelOnDisconnectEnabledCheckBox,
												GroupLayout.DEFAULT_SIZE, 206,
												GroupLayout.PREFERRED_SIZE)
												.addContainerGap(100,100))
												.addGap(gap)
												.addComponent(tipLabel)));

		// Vertically, the label and the checkbox share one parallel group and so sit on the same
		// row. A 30-pixel gap follows, then the tip label and a 10-pixel bottom gap.
		layout.setVerticalGroup(layout
				.createSequentialGroup()
				.addContainerGap(gap, gap)
				.addGroup(
						layout.createParallelGroup(Alignment.LEADING)
						.addComponent(cancelOnDisconnectEnabledLabel)
						.addGap(gap, gap, gap)
						.addComponent(cancelOnDisconnectEnabledCheckBox,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
								)
								.addGap(30)
								.addComponent(tipLabel)
								.addContainerGap(gap, gap));

		return panel;
	}

	private JCheckBox getCancelOnDisconnectEnabledCheckBoxFld() {
		return cancelOnDisconnectEnabledCheckBox;
	}

	/**
	 * Reads the live checkbox, unsaved changes included; the editor calls this from
	 * savePreferences.
	 */
	public boolean getCancelOnDisconnectEnabled() {
		return getCancelOnDisconnectEnabledCheckBoxFld().isSelected();
	}

	@Override
	public void matchGuiToDefaultPreferences() {
	}

	@Override
	public void matchGuiToStoredPreferences() throws ConfigurationException {
		// A ConfigurationException from the editor's provider propagates out of here and then out
		// of the editor's getUI.
		getCancelOnDisconnectEnabledCheckBoxFld().setSelected(
				editor.getCancelOnDisconnectEnabled());
	}
}
