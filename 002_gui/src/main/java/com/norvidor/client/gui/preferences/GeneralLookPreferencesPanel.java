/*
 * Builds a Swing preferences panel with one box for choosing a theme from a combo box and another
 * with three check boxes for mouse-wheel use, each inside a titled border and nested in an outer
 * box. The constructor builds every widget, and the builder methods fill the combo and check-box
 * fields as they go. matchGuiToStoredPreferences then copies the editor's stored values into those
 * widgets. The public getters read the widgets back, with check-box states returned as the strings
 * "true" or "false". The getters and the matching method dereference the widget fields, so they
 * rely on construction having finished.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class GeneralLookPreferencesPanel extends JPanel implements PreferencesPanelInterface{

	private static final long serialVersionUID = 1L;

	// ------------------------------------------------------------------------
	// Text for Labels
	private final String GENERAL_APPEARANCE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_generalAppearance);
	/**
	 * Each label string is looked up once per instance, because instance field initializers run
	 * before the constructor body; the fields are final, so an existing panel keeps the texts it
	 * was built with.
	 */
	private final String THEMES = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_desktopThemes);
	private final String TEXT = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_desktopThemes_Text);
	private final String SELECTION = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_desktopThemes_selection);
	private final String WHEEL_USE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_wheelUse);
	private final String PRICE_FIELDS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_wheelUseForPriceFields);
	private final String SIZE_FIELDS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_wheelUseForSizeFields);
	private final String VISIBLE_SIZE_FIELDS = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_wheelUseForVisibleSizeFields);
	private final String WHEEL_TEXT = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_general_wheelUseText);
	// ------------------------------------------------------------------------

	private GeneralLookPreferencesEditor	editor;

	// Desktop option.
	private JComboBox<String>		themesCombo				= null;

	/**
	 * These stay null until buildWheelBox runs during construction.
	 */
	private JCheckBox				priceFieldCheckBox;
	private JCheckBox				sizeFieldCheckBox;
	private JCheckBox				visibleSizeFieldCheckBox;


	// ------ initialize...

	public GeneralLookPreferencesPanel(GeneralLookPreferencesEditor gEditor) {

		// The editor is read only by matchGuiToStoredPreferences. Until that is called, a new
		// panel shows the combo's first theme, which JComboBox selects when the first item is
		// added, and all check boxes unchecked.
		editor = gEditor;
		initialize();
	}

	private void initThemesCombo() {
		themesCombo = new JComboBox<>();
		themesCombo.setName("ThemeCbx");
		// The combo must exist before addThemes fills it, so this call stays after the assignment
		// above.
		addThemes();
	}


	private void initialize() {

		setName("GeneralPreferencesPanel");

		positionContentsPanel();

	}

	private void positionContentsPanel() {
		JPanel box = buildMainBox();

		// The outer layout keeps fixed 10-pixel margins and lets the main box grow from 0 up to
		// Short.MAX_VALUE in both directions, so the box follows the window size.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout );

		int gap = 10;

		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap(gap,gap)
				.addComponent(box,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
				.addContainerGap(gap,gap));

		layout.setVerticalGroup(layout.createSequentialGroup()
				.addContainerGap(gap,gap)
				.addComponent(box,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
				.addContainerGap(gap,gap));
	}





	private JPanel buildMainBox() {
		JPanel mainBoxPanel = new JPanel();
		mainBoxPanel.setBorder(BorderFactory.createTitledBorder(null, GENERAL_APPEARANCE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, new Color(255, 255, 255)));

		GroupLayout layout = new GroupLayout(mainBoxPanel);

		mainBoxPanel.setLayout(layout);

		int gap = 10;

		// Building these boxes also creates themesCombo and the three check boxes as a side
		// effect, so the widget fields are set only once these calls return.
		JPanel themeBox = buildThemeBox();
		JPanel wheelBox = buildWheelBox();


		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap(gap,gap)
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(themeBox,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
						.addComponent(wheelBox,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE))
						.addContainerGap(gap,gap));

		// Using PREFERRED_SIZE as the maximum keeps both boxes at their preferred heights, so they
		// do not stretch when the panel gets taller.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addContainerGap(gap,gap)
				.addComponent(themeBox,0,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE) 
				.addGap(gap) 
				.addComponent(wheelBox,0,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
				.addContainerGap(gap,gap));

		return mainBoxPanel;
	}

	private JPanel buildThemeBox() {

		JPanel panel = new JPanel();

		// Wrapping the text in html tags makes the label render it as HTML, which lets a long text
		// break across lines when the label is narrower than the text.
		JLabel textLabel = new JLabel("<html>" + TEXT + "</html>");
		JLabel selectionLabel = new JLabel(SELECTION);

		initThemesCombo();

		panel.setBorder(BorderFactory.createTitledBorder(null, THEMES, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11), new Color(255, 255, 255)));

		GroupLayout layout = new GroupLayout(panel);

		panel.setLayout(layout);

		int gap = 10;

		// The explanatory label spans the full width. The selection label and combo share a row,
		// and the combo is held at its preferred width.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap(gap,gap)
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(textLabel,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
								.addComponent(selectionLabel)
								.addGap(gap)
								.addComponent(themesCombo,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)))
								.addContainerGap(gap,gap));

		// A 20-pixel gap (gap*2) separates the text from the row below, and the parallel group
		// aligns the selection label and the combo vertically.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addContainerGap(gap,gap)
				.addComponent(textLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(gap*2)
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(selectionLabel)
			        	.addGap(gap)
						.addComponent(themesCombo,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE))
						.addContainerGap(gap,gap));

		return panel;

	}

	private JPanel buildWheelBox() {

		JPanel panel = new JPanel();

		JLabel textLabel = new JLabel("<html>" + WHEEL_TEXT + "</html>");

		// These assignments replace the check-box fields each time this method runs, so the fields
		// refer to the boxes in the most recently built panel.
		priceFieldCheckBox = new JCheckBox(PRICE_FIELDS);
		sizeFieldCheckBox = new JCheckBox(SIZE_FIELDS);
		visibleSizeFieldCheckBox = new JCheckBox(VISIBLE_SIZE_FIELDS);

		panel.setBorder(BorderFactory.createTitledBorder(null, WHEEL_USE, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.BOLD, 11), new Color(255, 255, 255)));

		GroupLayout layout = new GroupLayout(panel);

		panel.setLayout(layout);

		int gap = 10;

		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap(gap,gap)
				.addGroup(layout.createParallelGroup(Alignment.LEADING)
						.addComponent(textLabel,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
						.addComponent(priceFieldCheckBox,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
						.addComponent(sizeFieldCheckBox,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
						.addComponent(visibleSizeFieldCheckBox,0,GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE))
						.addContainerGap(gap,gap));

		// Each check box keeps its preferred height, and a 20-pixel gap separates consecutive
		// items.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addContainerGap(gap,gap)
				.addComponent(textLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)  
				.addGap(gap*2)
				.addComponent(priceFieldCheckBox,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
				.addGap(gap*2)
				.addComponent(sizeFieldCheckBox,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
				.addGap(gap*2)
				.addComponent(visibleSizeFieldCheckBox,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE,GroupLayout.PREFERRED_SIZE)
				.addContainerGap(gap,gap));

		return panel;
	}



	// -------------- Theme Methods ---------------------------------------------------
	private void addThemes() {
		// These fixed names are the only choices. matchGuiToStoredPreferences selects by item
		// equality, so a stored name must match one of them exactly.
		themesCombo.addItem("Brown Sugar");
		themesCombo.addItem("Dark Star");
		themesCombo.addItem("Desert Blue");
	}

	// ---------------------------------------------------------------------------

	@Override
	public void matchGuiToDefaultPreferences() {
	}

	/**
	 * This overwrites every widget with the editor's values and can be called again to reload
	 * them.
	 */
	@Override
	public void matchGuiToStoredPreferences() throws ConfigurationException {
		String themeName  = editor.getSelectedThemeName();
		// If themeName is not in the list, JComboBox leaves the current selection unchanged
		// because the combo is not editable.
		themesCombo.setSelectedItem(themeName);
		priceFieldCheckBox.setSelected(editor.getWheelPrice());
		sizeFieldCheckBox.setSelected(editor.getWheelSize());
		visibleSizeFieldCheckBox.setSelected(editor.getWheelVisibleSize());
		
	}
	/**
	 * The combo holds only String items, so this cast holds.
	 */
	public String getSelectedTheme(){
		return (String)themesCombo.getSelectedItem();
	}

	public String getWheelPrice() {

		// The state is returned as text, so a checked box gives "true" and an unchecked box gives
		// "false".
		return (Boolean.valueOf(priceFieldCheckBox.isSelected())).toString();
	}

	public String getWheelSize() {

		return (Boolean.valueOf(sizeFieldCheckBox.isSelected())).toString();
	}

	public String getWheelVisibleSize() {

		return (Boolean.valueOf(visibleSizeFieldCheckBox.isSelected())).toString();
	}

}
