/*
 * Swing panel for setting a configuration property at runtime. An editable combo of registry
 * property names, a value field and an update button sit above a read-only message area. The
 * constructor builds the components, then records a label's font as the base that
 * updateFontAndRowHeight scales by the view's font offset. Button clicks go to the controller,
 * which writes the registry and calls postMessage; postMessage and postError restyle the same text
 * area for normal or error output.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.properties;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.comp.view.BaseViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ToolBarMenu;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @see PropertySettingView
 * @see PropertySettingController
 * @see PropertySettingModel
 */
public class PropertySettingViewImpl extends
		BaseViewImpl<PropertySettingController, PropertySettingModel> implements
		PropertySettingView {

	private static final long serialVersionUID = 1L;

	private final static Log log = LogFactory
			.getLog(PropertySettingViewImpl.class);

	/**
	 * Serves both as the button label and as the action command the controller matches.
	 */
	public static final String UPDATE_PROPERTY = "Update Property";

	private JTextArea messages;
	
	private JLabel settingsTitleLabel;
	private JLabel propertyNameLabel;
	private JComboBox<String> propertyNameCombo;
	private JLabel propertyValueLabel;
	private JTextField propertyValueField;
	private JButton updateButton;

	/**
	 * Base font, captured once from propertyNameLabel; updateFontAndRowHeight derives every size
	 * from it, so it must be set before that call.
	 */
	private Font tableFont = null;
	private Font boldFont;
	private Font normalFont;
	/**
	 * Message-area background saved so postMessage can undo the red background that postError
	 * sets.
	 */
	private Color normalColor;

	public PropertySettingViewImpl() {
		SwingTools.checkEDT(log);
		initialize();
		setViewName("PropertySettingView");
		// Must follow initialize because it reads the font of a label created there.
		setComponentsFont();
	}
	
	@Override
	public String getPropertyName() {
		Object selected = propertyNameCombo.getSelectedItem();
		// Returns an empty string when nothing is selected. Because the combo is editable, the
		// text may name a property that is not in the offered list.
		return selected == null ? "" : selected.toString();
	}
	
	@Override
	public String getPropertyValue() {
		return propertyValueField.getText();
	}

	private void setComponentsFont() {
		tableFont = propertyNameLabel.getFont();
	}

	private void initialize() {
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		JPanel tuningPanel = new JPanel();
		tuningPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		tuningPanel.setLayout(new BorderLayout());

		ImageIcon settingsIcon = null;
		String imgLocation = SingletonRegistry
				.getSingleton(ConfigurationSettingsMgr.class)
				.getAppIconsPathName();
		String iconName = "settings.png";
		URL imageURL = ToolBarMenu.class.getResource(imgLocation + iconName);
		// When the icon resource is not found, the title label is shown without an icon.
		if (imageURL != null) { // image found
			settingsIcon = new ImageIcon(imageURL, "settings");
		}

		String settingsTitle = "<b>Property setting</b> (only works for properties bound to ApplicationPropertyChangedEvent)";
		settingsTitleLabel = new JLabel("<html>" + settingsTitle
				+ "</html>", settingsIcon, JLabel.CENTER);

		tuningPanel.add(settingsTitleLabel, BorderLayout.NORTH);

		JPanel settingsPanel = new JPanel();
		propertyNameLabel = new JLabel("Property");
		settingsPanel.add(propertyNameLabel);

		propertyNameCombo = new JComboBox<>();
		propertyNameCombo.setEditable(true);
		Set<String> props = OasisRegistry.instance().getConfigurableProperties();
		// Items are added in the set's iteration order.
		for (String item: props) {
			propertyNameCombo.addItem(item);
		}
		settingsPanel.add(propertyNameCombo);

		propertyValueLabel = new JLabel("Value");
		settingsPanel.add(propertyValueLabel);

		propertyValueField = new JTextField(10);

		settingsPanel.add(propertyValueField);

		updateButton = new JButton(UPDATE_PROPERTY);
		// Clicks reach the controller's actionPerformed, which compares the action command with
		// UPDATE_PROPERTY.
		updateButton.addActionListener(controller);
		settingsPanel.add(updateButton);

		tuningPanel.add(settingsPanel, BorderLayout.CENTER);

		// Put above components in first (1st) GridBagConstraint layout
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		// With weighty 1.0, row 0 takes all extra vertical space and fills it both ways.
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		add(tuningPanel, gc);

		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new BorderLayout());
		messagePanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		messages = new JTextArea(2, 80);
		messages.setEditable(false);
		JScrollPane areaScrollPane = new JScrollPane(messages);
		areaScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		messagePanel.add(areaScrollPane, BorderLayout.CENTER);

		gc.gridy++;
		gc.weightx = 1.0;
		// Weight 0 keeps the message row at its preferred height of about two text lines, while
		// fill BOTH, still set from row 0, stretches it horizontally.
		gc.weighty = 0.0;
		add(messagePanel, gc);

		setMinimumSize(new Dimension(250, 4));
	}

	@Override
	public void createModelAndController() {
		SwingTools.checkEDT(log);
		model = new PropertySettingModel(this);
		controller = new PropertySettingController(this, model);
	}

	@Override
	public void updateFontAndRowHeight() throws ApplicationException {
		SwingTools.checkEDT(log);
		// For example, a 12-point base font with an offset of 2 gives 14 points for every derived
		// font.
		int tradesFntSize = (tableFont.getSize() + getFontSizeOffset());

		Font theDerivedFont = tableFont.deriveFont(tableFont.getStyle(),
				tradesFntSize);
		// Bold and plain variants are kept for postError and postMessage, which apply them to the
		// message area.
		boldFont = tableFont.deriveFont(Font.BOLD, tradesFntSize);
		normalFont = tableFont.deriveFont(Font.PLAIN, tradesFntSize);
		// Recorded only on the first call, so repeated font updates keep the first background
		// seen.
		if (normalColor == null) {
			normalColor = messages.getBackground();
		}

		settingsTitleLabel.setFont(theDerivedFont);
		propertyNameLabel.setFont(theDerivedFont);
		propertyNameCombo.setFont(theDerivedFont);
		propertyValueLabel.setFont(theDerivedFont);
		propertyValueField.setFont(theDerivedFont);
		updateButton.setFont(theDerivedFont);

		// Refreshes the look-and-feel and layout of the whole component tree so the new font sizes
		// take effect.
		SwingUtilities.updateComponentTreeUI(this);
	}

	@Override
	public void cleanView() {
	}

	@Override
	public void postMessage(String message) {
		messages.setText(message);
		messages.setFont(normalFont);
		// The foreground comes from the look-and-feel default, which resets the white text set by
		// postError.
		messages.setForeground(UIManager.getColor("TextArea.foreground"));
		messages.setBackground(normalColor);
	}

	@Override
	public void postError(String message) {
		messages.setText(message);
		messages.setFont(boldFont);
		// Bold white text on red marks an error until the next postMessage restores the normal
		// look.
		messages.setForeground(Color.WHITE);
		messages.setBackground(Color.RED);
	}

	@Override
	public boolean hasActiveDependentServices() {
		// Delegates to the model.
		return model.hasDependingServicesActives();
	}
}
