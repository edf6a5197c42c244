/*
 * Builds the alert-notification filter form and moves its state between the controls and an
 * AlertPreferencesEditor. matchGuiToStoredPreferences fills the option lists from the account
 * service, SegmentProcessing and ProductUtils. It then applies the editor's stored comma-separated
 * selections and clicks the stored radios, so the combo enable state follows them. The public
 * getters read the live controls back when the preferences are saved. initComponents builds the
 * whole widget tree before wireControls attaches listeners to it. The editor is read only when
 * stored preferences are loaded.
 */
package com.norvidor.client.gui.preferences;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.comp.view.StringListCombo;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.util.CoreServiceUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlertPreferencesPanel extends JPanel implements
	PreferencesPanelInterface {

    /**
     * Each label string is resolved from Lang once, when the panel is constructed, so the locale
     * must be set before the panel is created.
     */
    private final String NOTIFICATIONS = Lang.instance().getLocalString(
	    I18N.GlobalPrefsEditor_alerts_title);

    private final String TRADES_GENERATED_BY_ME = Lang.instance()
	    .getLocalString(
		    I18N.GlobalPrefsEditor_alerts_tradesGeneratedByMe);

    private final String TRADES_WITH_ACCOUNTS = Lang.instance()
	    .getLocalString(
		    I18N.GlobalPrefsEditor_alerts_tradesWithAccounts);

    private final String TRADES_IN_SEGMENTS = Lang.instance().getLocalString(
	    I18N.GlobalPrefsEditor_alerts_tradesInSegments);

    private final String TRADES_ON_CONTRACTS = Lang.instance()
	    .getLocalString(
		    I18N.GlobalPrefsEditor_alerts_tradesOncontracts);

    private final String INSTRUCTIONS = Lang.instance().getLocalString(
	    I18N.GlobalPrefsEditor_alerts_instructions);

    private final String SOLE_TERMINAL_INSTRUCTIONS = Lang.instance()
	    .getLocalString(
		    I18N.GlobalPrefsEditor_alerts_soleTerminalInstructions);

    private final String ALL_SEGMENTS = Lang.instance().getLocalString(
	    I18N.GlobalPrefsEditor_alerts_allSegments);

    private final String ALL_ACCOUNTS = Lang.instance().getLocalString(
	    I18N.GlobalPrefsEditor_alerts_allAccounts);

    /**
     * Each combo holds both the offered options (setValues) and the chosen subset
     * (setSelectedValues); the public getters read the chosen subset through getValues.
     */
    private StringListCombo accountsCombo;
    private StringListCombo segmentsCombo;
    private StringListCombo contractsCombo;
    private JCheckBox myTradesCheckBox;

    /**
     * The two account radios share one ButtonGroup and the three segment and contract radios share
     * another, so at most one radio in each set is selected.
     */
    private JRadioButton allAccountsRadio;

    private JRadioButton accountsRadio;

    private JRadioButton allSegmentsRadio;

    private JRadioButton segmentsRadio;
    private JRadioButton contractsRadio;

    /**
     * Read only by matchGuiToStoredPreferences, so it may be assigned after initComponents has
     * built the controls.
     */
    private AlertPreferencesEditor editor;

    private static final Log log = LogFactory.getLog(AlertPreferencesPanel.class);

    public AlertPreferencesPanel(AlertPreferencesEditor preferencesEditor) {
	initComponents();
	editor = preferencesEditor;

    }

    /**
     * Returns an empty array instead of a one element array with one empty String.
     * 
     * @param combo the combo to read the values from
     * @return the selected values
     */
    private String[] getValues(StringListCombo combo) {
	// Example: a selection reported as {""} becomes {}, so callers see no names instead of one
	// blank name; {"A",""} is left unchanged because only the one-element case is checked.
	String[] values = combo.getValues();
	if (values.length == 1) {
	    if (values[0].isEmpty()) {
		values = new String[0];
	    }
	}
	return values;
    }

    public String[] getAccounts() {

	return getValues(accountsCombo);
    }

    public Boolean getAllAccountsChoice() {
	return new Boolean(allAccountsRadio.isSelected());
    }

    public String[] getSegments() {

	return getValues(segmentsCombo);
    }

    public Boolean getAllSegmentsChoice() {
	return new Boolean(allSegmentsRadio.isSelected());
    }

    /**
     * When this and getAllSegmentsChoice are both false, the contracts radio is the selected one;
     * matchGuiToStoredPreferences reads the same pair of flags that way.
     */
    public Boolean getSegmentsChoice() {
	return new Boolean(segmentsRadio.isSelected());
    }

    public String[] getContracts() {

	return getValues(contractsCombo);
    }

    public Boolean getMyTrades() {
	return new Boolean(myTradesCheckBox.isSelected());
    }

    private void initComponents() {

	// The outer grid has a single cell holding the titled panel, stretched both ways with a
	// 12-pixel margin on every side.
	GridBagLayout layout = new GridBagLayout();

	setLayout(layout);
	final int gap = 12;

	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.fill = GridBagConstraints.BOTH;
	c.weightx = 1.0;
	c.weighty = 1.0;
	c.insets = new Insets(gap, gap, gap, gap);
	JPanel titlePanel = buildTitlePanel();
	add(titlePanel, c);

	// Must follow buildTitlePanel, because the listeners reference the radios and combos created
	// there; adding a listener to a radio that is still null would throw a NullPointerException.
	wireControls();

    }

    /**
     * Lays out a three-column grid with radios in column 0, combos in column 1 and a
     * width-absorbing filler in column 2. Two non-opaque panels with empty titled borders then
     * span rows 0–1 and 2–4 to draw a box around each radio set.
     */
    private JPanel buildContents() {

	JPanel panel = new JPanel(new GridBagLayout());
	panel.setOpaque(false);
	panel.setBackground(Color.GREEN);

	GridBagConstraints c = new GridBagConstraints();
	int gap = 12;
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(gap, gap, 0, 0);

	allAccountsRadio = new JRadioButton(ALL_ACCOUNTS);
	c.gridx = 0;
	c.gridy = 0;
	panel.add(allAccountsRadio, c);

	accountsRadio = new JRadioButton(TRADES_WITH_ACCOUNTS);
	c.gridy++;
	// The 24-pixel bottom inset on the accounts row separates it from the segments box below.
	c.insets = new Insets(gap, gap, 2 * gap, 0);
	panel.add(accountsRadio, c);

	accountsCombo = new StringListCombo();
	c.gridx++;
	panel.add(accountsCombo, c);

	ButtonGroup accountsGroup = new ButtonGroup();
	accountsGroup.add(allAccountsRadio);
	accountsGroup.add(accountsRadio);

	c.gridy++;

	c.gridx = 0;
	// The segments set starts at row 2 with top and left insets only; the contracts radio ends up
	// on row 4.
	c.gridy = 2;
	c.insets = new Insets(gap, gap, 0, 0);
	allSegmentsRadio = new JRadioButton(ALL_SEGMENTS);
	panel.add(allSegmentsRadio, c);

	c.gridy++;
	segmentsRadio = new JRadioButton(TRADES_IN_SEGMENTS);
	panel.add(segmentsRadio, c);

	segmentsCombo = new StringListCombo();
	c.gridx++;
	panel.add(segmentsCombo, c);

	c.gridy++;

	c.gridx = 0;
	c.insets = new Insets(gap, gap, 2 * gap, 0);
	contractsRadio = new JRadioButton(TRADES_ON_CONTRACTS);
	panel.add(contractsRadio, c);
	
	contractsCombo = new StringListCombo();
	c.gridx++;
	panel.add(contractsCombo, c);

	ButtonGroup group = new ButtonGroup();
	group.add(allSegmentsRadio);
	group.add(segmentsRadio);
	group.add(contractsRadio);

	JPanel allAccountsFiller1 = new JPanel();
	allAccountsFiller1.setOpaque(false);
	allAccountsFiller1.setBackground(Color.YELLOW);
	// The filler spans rows 0–4 in column 2, and its weightx of 1.0 takes the spare width, so the
	// radios and combos keep their natural width on the left.
	c.gridx = 2;
	c.gridy = 0;
	c.gridheight = 5;
	c.weightx = 1.0;
	panel.add(allAccountsFiller1, c);

	JPanel frame = new JPanel();
	frame.setOpaque(false);
	frame.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION));
	// Spans all three columns over rows 0–1 with only a bottom gap, so its border encloses the two
	// account rows.
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 3;
	c.gridheight = 2;
	c.insets = new Insets(0, 0, gap, 0);
	panel.add(frame, c);
	
	frame = new JPanel();
	frame.setOpaque(false);
	frame.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION));
	c.gridx = 0;
	// Covers rows 2–4, which hold the all-segments, segments and contracts rows.
	c.gridy = 2;
	c.gridwidth = 3;
	c.gridheight = 3;
	c.insets = new Insets(0, 0, gap, 0);
	panel.add(frame, c);

	return panel;
    }

    /**
     * Stacks the instructions, the radio grid, the my-trades checkbox, the sole-terminal note and
     * a vertical filler into one column. It calls buildContents, so every control field is set
     * once this method returns.
     */
    private JPanel buildTitlePanel() {

	JPanel panel = new JPanel();
	panel.setBorder(BorderFactory.createTitledBorder(null, NOTIFICATIONS,
		TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
			FontUtil.TITLE_FONT, new java.awt.Color(255, 255, 255)));
	panel.setLayout(new GridBagLayout());

	GridBagConstraints c = new GridBagConstraints();
	int gap = 12;
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 4;
	c.weightx = 1.0;
	c.fill = GridBagConstraints.BOTH;
	// The 25-pixel top inset leaves room below the caption of the titled border.
	c.insets = new Insets(25, gap, gap, gap);
	JLabel instructionsLabel = new JLabel(html(italic(INSTRUCTIONS)));
	panel.add(instructionsLabel, c);

	JPanel contents = buildContents();
	c.insets = new Insets(25, gap, 0, gap);
	c.gridy++;
	panel.add(contents, c);

	c.gridx = 0;
	c.gridy++;
	c.gridwidth = 3;
	c.weightx = 1.0;
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(25, gap, gap, gap);
	myTradesCheckBox = new JCheckBox(TRADES_GENERATED_BY_ME);
	panel.add(myTradesCheckBox, c);
	
	c.gridx = 0;
	c.gridy++;
	c.gridwidth = 4;
	c.weightx = 1.0;
	c.fill = GridBagConstraints.BOTH;
	c.insets = new Insets(0, gap, gap, gap);
	JLabel label = new JLabel(html(italic(SOLE_TERMINAL_INSTRUCTIONS)));
	panel.add(label, c);

	c.gridy++;
	// Only this last row has weighty 1, so spare height goes to the filler and the rows above keep
	// their preferred heights at the top.
	c.weighty = 1;
	JPanel filler = new JPanel();
	filler.setOpaque(false);
	filler.setBackground(Color.YELLOW);
	panel.add(filler, c);

	return panel;

    }

    /**
     * The accounts combo is enabled only while "all accounts" is not selected. Each of the segment
     * and contract combos is enabled only while its own radio is selected, so "all segments"
     * disables both. These are action listeners, so they run on doClick but not on setSelected.
     */
    private void wireControls() {

	ActionListener accountsListener = e -> accountsCombo
		.setEnabled(!allAccountsRadio.isSelected());

	allAccountsRadio.addActionListener(accountsListener);
	accountsRadio.addActionListener(accountsListener);
	
	ActionListener segmentsContractsListener = e -> {
	    segmentsCombo.setEnabled(segmentsRadio.isSelected());
	    contractsCombo.setEnabled(contractsRadio.isSelected());
	};

	allSegmentsRadio.addActionListener(segmentsContractsListener);
	segmentsRadio.addActionListener(segmentsContractsListener);
	contractsRadio.addActionListener(segmentsContractsListener);

    }

    private String italic(String message) {
	return "<i>" + message + "</i>";
    }

    /**
     * Combined with italic this yields "<html><i>text</i></html>". The text is inserted without
     * escaping.
     */
    private String html(String message) {
	return "<html>" + message + "</html>";
    }

    /**
     * Returns an empty list when the lookup throws; the error is only logged.
     */
    private List<Account> getExistingAccounts() {
	// Only ApplicationException is caught here; other runtime exceptions reach the catch in
	// matchGuiToStoredPreferences.
	List<Account> accounts = Collections.emptyList();
	try {
	    accounts = CoreServiceUtils.getAllAccounts();
	} catch (ApplicationException e) {
	    log.error(e, e);
	}
	return accounts;

    }

    @Override
    public void matchGuiToDefaultPreferences() {
    }

    private String[] getSegmentStrings() {
	// Display names are sorted in natural String order. Stored preferences hold segment ids, which
	// getDisplaySegmentNames maps to these same display names for selection.
	List<String> segments = SegmentProcessing.instance().getSegments()
		.stream().map(seg -> seg.getDisplayName()).sorted().collect(
			Collectors.toList());
	return segments.toArray(new String[0]);
    }

    /**
     * No trimming is done: "A,B" gives {"A","B"}, "A, B" gives {"A"," B"}, and "" gives {""}.
     */
    private String[] split(String value) {
	return value.split(",");
    }
    /**
     * 
     * @return product identifiers sorted
     */
    private String[] getAllProductNames() {
	// Product ids serve as both the option text and the stored value for contracts, sorted in
	// natural String order.
	List<IProduct> prods = ProductUtils.getProducts();
	List<String> pids = prods.stream().map(prod -> prod.getId()).sorted().collect(Collectors.toList());
	return pids.toArray(new String[0]);

    }

    @Override
    public void matchGuiToStoredPreferences() {
	// Each section sets its options before its stored selection and then clicks the radio. An
	// exception anywhere skips the remaining sections and is only logged.
	try {
	    List<String> accNames = getExistingAccounts().stream().map(
		    acc -> acc.getName()).collect(Collectors.toList());
	    accountsCombo.setValues(accNames.toArray(new String[0]));

	    // editor.getAccounts is a comma-separated list of account names; an empty string reaches
	    // the combo as {""}.
	    accountsCombo.setSelectedValues(split(editor.getAccounts()));
	    if (editor.getAllAccountsChoice())
		allAccountsRadio.doClick();
	    else
		accountsRadio.doClick();

	    segmentsCombo.setValues(getSegmentStrings());
	    
	    segmentsCombo.setSelectedValues(getDisplaySegmentNames(editor.getSegments()));
	    // Checked in order: all segments, then segments, and otherwise contracts, so a stored pair
	    // of false flags selects the contracts radio.
	    if (editor.getAllSegmentsChoice()) allSegmentsRadio.doClick();
	    else if (editor.getSegmentsChoice()) segmentsRadio.doClick();
	    else contractsRadio.doClick();
	    
	    contractsCombo.setValues(getAllProductNames());
	    contractsCombo.setSelectedValues(split(editor.getContracts()));
	    
	    myTradesCheckBox.setSelected(editor.getMyTrades());
	} catch (Exception e) {
	    log.error("", e);
	}
    }

    /**
     * 
     * @param selection the comma separated segment ids
     * @return the display names of those segments
     */
    private String [] getDisplaySegmentNames(String selection) {
	// A blank selection such as " " returns no names without any lookup; "s1,s2" looks up "s1" and
	// "s2" in that order.
	if (selection.trim().isEmpty()) return new String[0];
	else return getDisplaySegmentNames(selection.split(","));
    }
    
    private String [] getDisplaySegmentNames(String[] segmentIds) {
	SegmentProcessing sp = SegmentProcessing.instance();
	String [] result = new String[segmentIds.length];
	for (int i = 0; i < segmentIds.length; i++) {
	    // The result keeps the order and length of the ids; each display name comes from
	    // SegmentProcessing.getSegmentFromId.
	    result[i] = sp.getSegmentFromId(segmentIds[i]).getDisplayName();
	}
	return result;
    }
  
    /**
     * Shows the panel in a frame for manual testing.
     */
    public static void main(String args[]) {
	try {

	    // The look and feel and the Spanish locale are set before the panel is built, because its
	    // label strings are read during construction.
	    PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());

	    final PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
	    javax.swing.UIManager.setLookAndFeel(lookAndFeel);
	    System.setProperty("ar.com.primary.oasis.langConfigDir", "/opt/client/config");
	    Locale locale = new Locale("es");
	    Lang.instance().setLocale(locale);
	    JFrame frame = new JFrame();

	    AlertPreferencesEditor editor = new AlertPreferencesEditor();

	    final JPanel panel = new AlertPreferencesPanel(editor);
	    frame.getContentPane().add(panel);

	    // Logs the current frame size when pressed, to help pick window dimensions by hand.
	    JButton button = new JButton("Dimensions");
	    button.addActionListener(e -> log.info("dimensions : " + frame
		    .getSize()));

	    frame.getContentPane().setLayout(new GridBagLayout());
	    GridBagConstraints gc = new GridBagConstraints();
	    gc.fill = GridBagConstraints.BOTH;
	    gc.weightx = 1;
	    gc.weighty = 1;
	    gc.gridx = 0;
	    gc.gridy = 0;
	    frame.getContentPane().add(panel, gc);

	    gc.weighty = 0;
	    gc.gridy = 1;
	    frame.getContentPane().add(button, gc);
	    frame.setSize(600, 548);

	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    frame.setVisible(true);
	    Options.setPopupDropShadowEnabled(true);
	} catch (Exception e) {
	    log.error("", e);
	}
    }
}
