/*
 * Swing panel with one checkbox and a wrapped label inside a titled, inset sub-panel;
 * ExcelPreferencesEditor uses it to show and collect the stop button setting.
 * matchGuiToStoredPreferences pulls the stored string from the editor into the checkbox, and
 * showExcelContribStopBttn hands the checkbox state back to the editor on save.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ExcelPreferencesPanel extends JPanel implements PreferencesPanelInterface {
	private static final long serialVersionUID = 1L;
	/**
	 * The localized texts are fetched once for each panel, when it is constructed.
	 */
	private final String SHOW_BUTTON = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_excel_contrib_button);
	private final String TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_excel_contrib_title);
	private ExcelPreferencesEditor editor;
	private JCheckBox showExcelContStopCheckBox = null;
	private JLabel showExcelContStopBtnLbl = null;

	public ExcelPreferencesPanel(ExcelPreferencesEditor gEditor) {
		editor = gEditor;
		initialize();
	}

	private void initialize() {
		JPanel panel = buildContentsPanel();
		panel.setBorder(BorderFactory.createTitledBorder(null, TITLE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, new Color(255, 255, 255)));
		int gap = 10;
		// The sub-panel gets a fixed 10 pixel gap on each side and may stretch up to
		// Short.MAX_VALUE both ways, so it fills this panel.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap(gap, gap)
								.addComponent(panel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap(gap, gap))
				);
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap(gap, gap)
								.addComponent(panel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap(gap, gap))
				);
	}

	private JPanel buildContentsPanel() {
		JPanel panel = new JPanel();
		showExcelContStopBtnLbl = new JLabel();
		showExcelContStopBtnLbl.setBounds(new Rectangle(68, 42, 450, 32));
		// The html wrapping lets the JLabel break long text over lines within its 450 by 32
		// bounds.
		showExcelContStopBtnLbl.setText("<html>"+SHOW_BUTTON+"</html>");
		panel.setSize(609, 722);
		// With a null layout, the children keep their absolute bounds: the checkbox sits at x 44
		// and the label starts at x 68, just to its right.
		panel.setLayout(null);
		panel.add(getShowExcelContStopCheckBox(), null);
		panel.add(showExcelContStopBtnLbl, null);
		return panel;
	}

	private JCheckBox getShowExcelContStopCheckBox() {
		if (showExcelContStopCheckBox == null) {
			showExcelContStopCheckBox = new JCheckBox();
			showExcelContStopCheckBox.setBounds(new Rectangle(44, 40, 21, 32));
		}
		return showExcelContStopCheckBox;
	}

	public boolean showExcelContribStopBttn() {
		return showExcelContStopCheckBox.isSelected();
	}

	@Override
	@SuppressWarnings("boxing")
	public void matchGuiToStoredPreferences() throws ConfigurationException {
		String isSelectedStr = editor.getShowExcelContStopValue();
		// parseBoolean gives true only for "true" in any case, so any other stored text unchecks
		// the box.
		Boolean isSelectedBln = Boolean.parseBoolean(isSelectedStr);
		getShowExcelContStopCheckBox().setSelected(isSelectedBln);
	}

	@Override
	public void matchGuiToDefaultPreferences() {
	}

}
