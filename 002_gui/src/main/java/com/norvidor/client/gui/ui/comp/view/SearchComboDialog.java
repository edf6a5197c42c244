/*
 * A modal dialog that asks the user to pick or type one string in a search combo, with OK enabled
 * only while the current text passes a validator. The static showInputDialog methods fill the
 * settings through setters and call constructorInit to build and wire the components. They then
 * block in setVisible until OK or Cancel hides the dialog, read the chosen value and dispose the
 * dialog. The default validator rejects null, empty and blacklisted text, and also text not among
 * the suggestions unless new values are allowed.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.gui.ui.banks.GenericValidatingSearchCombo;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchComboDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(SearchComboDialog.class);

	private String message;
	private List<String> suggestions;
	private String okTitle;
	private String cancelTitle;

	private SearchCombo combo;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Stays null unless OK is pressed, so a cancelled or Escape-closed dialog returns null.
	 */
	private String selectedValue;
	private String initialSelection;
	/**
	 * Read only in constructorInit, so it must be set before that runs to have any effect.
	 */
	private boolean sorted;
	private boolean allowNewValues;
	private List<String> blacklist;
	/**
	 * Consulted on each text change to enable or disable OK. When it is null, text changes leave
	 * the OK button's state alone.
	 */
	private ChoiceValidator choiceValidator;

	/**
	 * Assures that a entered value is valid according to some arbitrary rule.
	 *
	 */
	public interface ChoiceValidator {
		boolean isValid(String value);
	}

	public ChoiceValidator getChoiceValidator() {
		return choiceValidator;
	}

	public void setChoiceValidator(ChoiceValidator choiceValidator) {
		this.choiceValidator = choiceValidator;
	}

	/**
	 * Builds the default validator. The blacklist is copied into a set, so it must not be null and
	 * later changes to the list do not affect it. A value passes only if its trimmed text is not
	 * blacklisted, is non-empty unless empty values are allowed, and either new values are allowed
	 * or the combo's selected index is not -1. In the demo in main, typing " Town shoes " is
	 * rejected because the trimmed text is blacklisted.
	 */
	private void addBlackListValidator(final boolean allowEmptyValues, final boolean allowNewValues,
			final List<String> strs) {
		ChoiceValidator cv = new ChoiceValidator() {
			boolean emptyAllowed = allowEmptyValues;
			boolean allowNew = allowNewValues;
			Set<String> blackList = new HashSet<String>(strs);

			@Override
			public boolean isValid(String value) {
				if (null == value) {
					return false;
				}
				value = value.trim();
				boolean valid = !blackList.contains(value);
				boolean emptyTest = emptyAllowed || nonEmpty(value);
				// The combo is read when the check runs, not when the validator is built, so the
				// check reflects the current selection.
				boolean properValueTest = allowNew || (combo.getSelectedIndex() != -1);
				valid = valid && emptyTest && properValueTest;
				return valid;
			}
		};
		setChoiceValidator(cv);
	}

	private boolean nonEmpty(String text) {
		return (null != text) && !text.isEmpty();
	}

	/**
	 * The constructors are private, so instances come only from showInputDialog, which sets every
	 * field before constructorInit runs.
	 */
	private SearchComboDialog(JDialog parent) {
		super(parent);
	}

	private SearchComboDialog(JFrame parent) {
		super(parent);
	}

	/**
	 * Order matters here. Suggestions are sorted before they are loaded, the buttons must exist
	 * before wireButtons attaches to them, and the validator reads the combo that initComponents
	 * creates. Collections.sort reorders the caller's list in place.
	 */
	private void constructorInit() {
		if (sorted) {
			Collections.sort(suggestions);
		}
		initComponents();
		wireButtons();
		addBlackListValidator(false, allowNewValues, blacklist);
		// The initial selection is loaded only after the text listener and validator are in place.
		loadData(initialSelection);
		pack();
	}

	private void loadData(String initSelection) {
		this.combo.setValues(suggestions);
		this.combo.setSelectedItem(initSelection);
	}

	/**
	 * Builds the message label, the combo and the button panel.
	 */
	private void initComponents() {

		this.setTitle(this.getTitle());
		// Modality makes setVisible(true) in showInputDialog block until a button hides the
		// dialog.
		this.setModal(true);
		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Row 0 holds the message, row 1 the combo and row 2 the button panel, all in column 0.
		c.insets = new Insets(20, 20, 20, 20);

		add(new JLabel(this.message), c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 20, 20, 20);

		combo = new SearchCombo();
		add(combo, c);

		JPanel buttonsPanel = new JPanel();

		okButton = new JButton();
		buttonsPanel.add(okButton, c);

		cancelButton = new JButton();
		buttonsPanel.add(cancelButton, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 1;
		c.insets = new Insets(0, 20, 20, 20);

		add(buttonsPanel, c);

	}

	private void wireButtons() {
		okButton.setText(okTitle);
		okButton.addActionListener(e -> {
			// OK only hides the dialog and does not dispose it, so showInputDialog can still read
			// the stored value afterwards.
			selectedValue = (String) combo.getSelectedItem();
			setVisible(false);
		});

		Action cancelAction = new AbstractAction(cancelTitle) {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}

			@Override
			public String toString() {
				return cancelTitle;
			}
		};
		this.cancelButton.setAction(cancelAction);

		// WHEN_IN_FOCUSED_WINDOW lets Escape cancel from any component in the dialog, not only
		// when the cancel button has focus.
		InputMap inputMap = cancelButton.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		this.cancelButton.getActionMap().put("cancel", cancelAction);
		registerTextValueListener();
	}

	/**
	 * Each text value the combo publishes is run through the validator to enable or disable OK.
	 * The validator field is read on each call, so a later setChoiceValidator takes effect at
	 * once.
	 */
	private void registerTextValueListener() {
		GenericValidatingSearchCombo.TextValueListener listener = new GenericValidatingSearchCombo.TextValueListener() {
			@Override
			public void publishNewTextValue(String value) {
				if (SearchComboDialog.this.choiceValidator != null) {
					SearchComboDialog.this.okButton.setEnabled(SearchComboDialog.this.choiceValidator.isValid(value));
				}
			}
		};
		this.combo.setTextValueListener(listener);
	}

	public String getValue() {
		return this.selectedValue;
	}

	public static String showInputDialog(JFrame parent, String title, String message, String okTitle,
			String cancelTitle, List<String> suggestions, String selection, boolean allowNewValues,
			List<String> blackList) {
		SearchComboDialog dialog = new SearchComboDialog(parent);
		return showInputDialog(dialog, title, message, okTitle, cancelTitle, suggestions, selection, allowNewValues,
				blackList);
	}

	public static String showInputDialog(JDialog parent, String title, String message, String okTitle,
			String cancelTitle, List<String> suggestions, String selection, boolean allowNewValues,
			List<String> blackList) {
		SearchComboDialog dialog = new SearchComboDialog(parent);
		return showInputDialog(dialog, title, message, okTitle, cancelTitle, suggestions, selection, allowNewValues,
				blackList);
	}

	/**
	 * Every setter must run before constructorInit, which reads them. setVisible(true) blocks
	 * because the dialog is modal, and the value is read before dispose, giving either the OK
	 * choice or null.
	 */
	private static String showInputDialog(SearchComboDialog dialog, String title, String message, String okTitle,
			String cancelTitle, List<String> suggestions, String selection, boolean allowNewValues,
			List<String> blacklist) {
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOkTitle(okTitle);
		dialog.setCancelTitle(cancelTitle);
		dialog.setSuggestions(suggestions);
		dialog.setInitialSelection(selection);
		dialog.setAllowNewValues(allowNewValues);
		dialog.setBlacklist(blacklist);
		dialog.setAlwaysOnTop(true);
		dialog.constructorInit();
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setVisible(true);
		String value = dialog.getValue();
		dialog.dispose();
		return value;
	}

	/**
	 * Standalone demo: a frame with a button that opens the dialog with four suggestions, one of
	 * them both preselected and blacklisted, and new values allowed. The result, or <null>, is
	 * then shown in a label.
	 */
	public static void main(String[] args)
			throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
		PlasticTheme theme = new BrownSugar();
		PlasticXPLookAndFeel.setPlasticTheme(theme);
		PlasticLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
		UIManager.setLookAndFeel(lookAndFeel);
		JFrame frame = new JFrame();
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		JButton okButton = new JButton("   Pick..   ");
		panel.add(okButton);
		JLabel label = new JLabel("<Reply expected>");
		panel.add(label);
		okButton.addActionListener(e -> {
			log.info("Pressed button !");
			String value = showInputDialog(frame, "Choose a template", "Pick the template you wish to delete.",
					"Yes sure", "No way", Arrays.asList("Fast car", "Town shoes", "Luxury item", "Fashion token"),
					"Town shoes", true, Arrays.asList("Town shoes"));
			label.setText(value != null ? value : "<null>");
		});
		frame.getContentPane().add(panel);
		frame.setSize(200, 100);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		Options.setPopupDropShadowEnabled(true);
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param suggestions
	 *            the suggestions to set
	 */
	public void setSuggestions(List<String> suggestions) {
		this.suggestions = suggestions;
	}

	/**
	 * @param okTitle
	 *            the okTitle to set
	 */
	public void setOkTitle(String okTitle) {
		this.okTitle = okTitle;
	}

	/**
	 * @param cancelTitle
	 *            the cancelTitle to set
	 */
	public void setCancelTitle(String cancelTitle) {
		this.cancelTitle = cancelTitle;
	}

	/**
	 * @param combo
	 *            the combo to set
	 */
	public void setCombo(SearchCombo combo) {
		// Before constructorInit this is overwritten by initComponents. After it, this swaps the
		// reference used by OK and the validator but not the combo shown in the dialog; the same
		// holds for the two button setters below.
		this.combo = combo;
	}

	/**
	 * @param okButton
	 *            the okButton to set
	 */
	public void setOkButton(JButton okButton) {
		this.okButton = okButton;
	}

	/**
	 * @param cancelButton
	 *            the cancelButton to set
	 */
	public void setCancelButton(JButton cancelButton) {
		this.cancelButton = cancelButton;
	}

	/**
	 * @param selectedValue
	 *            the selectedValue to set
	 */
	public void setSelectedValue(String selectedValue) {
		// Overwritten when OK is pressed; otherwise getValue returns it as set.
		this.selectedValue = selectedValue;
	}

	/**
	 * @param initialSelection
	 *            the initialSelection to set
	 */
	public void setInitialSelection(String initialSelection) {
		this.initialSelection = initialSelection;
	}

	/**
	 * Sets whether or not the suggestions are first sorted before rendering.
	 *
	 * @param sorted
	 */
	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

	/**
	 * Set true when values not among the suggestions are accepted.
	 *
	 * @param allowNewValues
	 */
	public void setAllowNewValues(boolean allowNewValues) {
		this.allowNewValues = allowNewValues;
	}

	/**
	 * Sets the values rejected by the black list validator.
	 *
	 * @param blacklist
	 */
	public void setBlacklist(List<String> blacklist) {
		this.blacklist = blacklist;
	}
}
