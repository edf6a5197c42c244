package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Preferences panel for the product depth settings: the visible depth of the depth view,
 * the grouping by price and the visible depth of the instrument view.
 */
@SuppressWarnings("serial")
public class ProductDepthPreferencesPanel extends JPanel implements PreferencesPanelInterface {	
	
	/**
	 * The labels are looked up through Lang once, when the panel is built, so they keep the
	 * language that was active at that moment.
	 */
	private final String VISIBLE_DEPTH =Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth_visibleDepth);
	private final String MAX_AVAILABLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth_maxAvailable);
	private final String DISCLAIMER = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth_disclaimer);
	private final String DISCLAIMER2 = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth_disclaimer2);
	private final String GROUPING = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth_priceGrouping);
	
	private final String DEPTH_TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth_title);
	private final String DEPTH_VIEW_TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth_depthView_title);
	private final String INST_VIEW_TITLE = Lang.instance().getLocalString(I18N.GlobalPrefsEditor_contractDepth_instView_title);
	
	/** The checkbox used to specify max available depth */
	private JCheckBox maxAvailableCheckBox;
	/** the checkbox used to specify to aggregate the product same orders (by price) */
	private JCheckBox groupByPriceCheckBox;
	/** Depth of market text field */
	private JTextField depthTextField;
	/**
	 * Depth field of the instrument view. Unlike the depth view, it has no max-available checkbox.
	 */
	private JTextField instrumentDepthTextField;
	
	private ProductDepthPreferencesEditor editor;
	/** Logging instance to keep the log */
	private static final Log log = LogFactory.getLog(ProductDepthPreferencesPanel.class);

	
	/**		
	 * Construct the panel
	 * @param pEditor	the editor
	 */
	public ProductDepthPreferencesPanel(ProductDepthPreferencesEditor pEditor) {	

		// The build methods never read editor; only the matchGui and getter methods use it, so
		// assigning it after initComponents is enough.
		initComponents();
		editor = pEditor;
	}
	

	/**
	 * Init the components of the panel.
	 */
	private void initComponents() {
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		
		int gap = 12;
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		// The title panel is the only child, so it takes all extra width and height.
		c.weighty = 1;
		c.insets = new Insets(gap,gap,gap,gap);
		
		JPanel titlePanel = buildTitlePanel(); // create the container panel with titleBorder 
		this.add(titlePanel,c);	
	}
	
	
	/**
	 * Create the container panel titled with the depth title.
	 * @return	the container panel
	 */
	private JPanel buildTitlePanel() {
		
		JPanel panel = new JPanel();		
		panel.setBorder(BorderFactory.createTitledBorder(null,DEPTH_TITLE,TitledBorder.DEFAULT_JUSTIFICATION  , TitledBorder.DEFAULT_POSITION,FontUtil.TITLE_FONT, new Color(255, 255, 255)));
		panel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		int gap = 12;
		c.gridx=0;
		c.gridy=0;
		c.weightx=1;
		c.fill=GridBagConstraints.BOTH;
		c.insets = new Insets(gap,gap,gap,gap);
		
		JPanel depthViewPanel = this.buildDepthViewPanel(); //create the main contents panel
		panel.add(depthViewPanel,c);
		
		JPanel instViewPanel = this.buildInstViewPanel(); //create the main contents panel
		// The second view panel reuses the same constraints. Its weighty stays 0, like the first,
		// so neither view panel stretches vertically.
		c.gridy=1;
		panel.add(instViewPanel,c);
		
		//add a final filler panel
		JPanel bottomFillerPanel = new JPanel();
		c.gridy=2;
		// Only this filler has weighty 1, so it absorbs the leftover height and keeps both view
		// panels pinned to the top.
		c.weighty=1;
		panel.add(bottomFillerPanel,c);
		
		return panel;
	}
	
	
	
	/**
	 * Create the panel. 
	 * @return	the main content panel
	 */
	private JPanel buildDepthViewPanel() {
		
		JPanel panel = new JPanel();
		
		//	create the Visible Depth label 
		final JLabel visibleDepthLabel = new JLabel();
		
		//create the Depth of Market text field
		depthTextField = new JTextField(6);
	
		//create the Max Available checkbox 
		maxAvailableCheckBox = new javax.swing.JCheckBox();
		
		//create the Max Available explanation label 
		final JLabel disclaimerLabel = new JLabel();
		final JLabel disclaimerLabel2 = new JLabel();
		
		groupByPriceCheckBox = new JCheckBox();
				
		panel.setBorder(BorderFactory.createTitledBorder(null,DEPTH_VIEW_TITLE,TitledBorder.DEFAULT_JUSTIFICATION  , TitledBorder.DEFAULT_POSITION,FontUtil.NORMAL_FONT, new Color(255, 255, 255)));
			
		visibleDepthLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		visibleDepthLabel.setText(VISIBLE_DEPTH);
	
		depthTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				profTextFieldActionPerformed(evt);
			}
		});
		maxAvailableCheckBox.setEnabled(true);
		maxAvailableCheckBox.setText(MAX_AVAILABLE);
		maxAvailableCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
				// Selecting max available forces the field to "0" and disables it. Deselecting
				// re-enables it but leaves the "0" until the user edits it.
				if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
					depthTextField.setEnabled(false);
					depthTextField.setText("0");
				} else if (itemEvent.getStateChange() == ItemEvent.DESELECTED) {
					depthTextField.setEnabled(true);
				}
			}
		});
		
		disclaimerLabel.setFont(new Font("Tahoma", Font.ITALIC, 12));
		disclaimerLabel.setText(DISCLAIMER);
		
		groupByPriceCheckBox.setFont(new Font("Tahoma", Font.BOLD, 11));
		groupByPriceCheckBox.setEnabled(true);
		groupByPriceCheckBox.setText(GROUPING); 
		groupByPriceCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
			}
		});
		
		JPanel firstRowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		firstRowPanel.add(visibleDepthLabel);
		firstRowPanel.add(depthTextField);
		firstRowPanel.add(maxAvailableCheckBox);
		
		//setup the main panel with a grid bag layout
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		int gap = 10;
		c.gridx = 0;
		c.gridy=0;
		c.weightx=1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,5,0,0);
		
		panel.add(firstRowPanel,c);
		
		// The disclaimer is indented 10 px, against 5 px for the first row, so it sits under the
		// checkbox row.
		c.insets = new Insets(0,gap,0,0);
		c.gridy++;
		panel.add(disclaimerLabel,c);
		maxAvailableCheckBox.getAccessibleContext().setAccessibleName("");
		disclaimerLabel.getAccessibleContext().setAccessibleName("");
		
		
		c.gridy++;
		// A 20 px top inset separates the grouping option from the depth controls above it.
		c.insets = new Insets(2*gap,gap,0,0);
		panel.add(groupByPriceCheckBox,c);
		
		c.gridy++;
		c.insets = new Insets(gap,gap,gap,0);
		disclaimerLabel2.setFont(new Font("Tahoma", Font.ITALIC, 12));
		disclaimerLabel2.setText(DISCLAIMER2);
		panel.add(disclaimerLabel2,c);
		
		return panel;
	} 
	
	/**
	 * Create the panel. 
	 * 
	 * @return	the main content panel
	 */
	private JPanel buildInstViewPanel() {
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(BorderFactory.createTitledBorder(null,INST_VIEW_TITLE,TitledBorder.DEFAULT_JUSTIFICATION  , TitledBorder.DEFAULT_POSITION,FontUtil.NORMAL_FONT, new Color(255, 255, 255)));
		
		JLabel visibleDepthLabel = new javax.swing.JLabel();
		visibleDepthLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
		visibleDepthLabel.setText(VISIBLE_DEPTH);
		panel.add(visibleDepthLabel);
		
		instrumentDepthTextField = new JTextField(6);	
		panel.add(instrumentDepthTextField);
		
		return panel;
	} 
	
	
	/**
	 * Update the GUI based on the default preferences.
	 */
	public void matchGuiToDefaultPreferences() {
		try {
			int mktDepth = editor.getMarketDepthDefault();
			
			// A market depth of 0 means "max available" rather than a literal depth of zero.
			if(mktDepth == 0) {
				// setSelected fires the item listener only when the state actually changes. The
				// explicit disable below covers a box that was already checked.
				maxAvailableCheckBox.setSelected(true);
				depthTextField.setEnabled(false);		
			} else {
				maxAvailableCheckBox.setSelected(false);
				depthTextField.setText(String.valueOf(mktDepth));
			}
			
			groupByPriceCheckBox.setSelected(editor.getAggregatedBookDefault());
			
		} catch (ConfigurationException e) {
			log.error(e);
		} 
	}
	
	/**
	 *Restore the panel's components  to match the stored preferences.
	 */
	public void matchGuiToStoredPreferences() {
		try {
			
		Integer selectedDepth =	editor.getMarketDepth();
		
		if(selectedDepth.intValue() == 0) {
			maxAvailableCheckBox.setSelected(true);
			depthTextField.setEnabled(false);		
		} else {
			// If the box was checked, this fires DESELECTED, and the listener re-enables the
			// field.
			maxAvailableCheckBox.setSelected(false);
			depthTextField.setText(selectedDepth.toString());
		}
		
		// Both branches end with the field showing the stored value, so a depth of 0 displays "0"
		// beside the checked box.
		depthTextField.setText(selectedDepth.toString());
		
		Integer selectedInstrumentDepth =	editor.getInstrumentDepth();	
		// The instrument depth has no zero special case and is shown as stored.
		instrumentDepthTextField.setText(selectedInstrumentDepth.toString());
		
		
		groupByPriceCheckBox.setSelected(editor.getAggregatedBook());
				
		} catch (ConfigurationException e) {
			log.error(e);
		} 
	}
	
	
	/**
	 * String used by the editor to query the specific panel for the selected market depth value (to be saved to local config).
	 */
	public String getSelectedMarketDepth(){
		// A checked box always yields "0", whatever the field holds. Otherwise the text is
		// returned exactly as typed, with no numeric check here.
		if (maxAvailableCheckBox.isSelected()){
			return String.valueOf(0);
		} else {
			return depthTextField.getText();
		}
	}
	
	/**
	 * String used by the editor to query the specific panel for the selected value
	 * of the instrument depth.
	 */
	public String getSelectedInstrumentDepth() {
		return instrumentDepthTextField.getText();
	}


	
	/**
	 * Returns the selected value of the group-by-price checkbox (to be saved to local config).
	 */
	public String getAggregatedBookSelectedValue() {
		// Yields "true" or "false".
		return (new Boolean(groupByPriceCheckBox.isSelected()).toString());
	}
	
	
	private void profTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	}
	
	
}
