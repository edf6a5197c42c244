/*
 * Editable combo box that narrows its drop-down to the values matching the typed text and colors
 * that text red or black through an optional ComboValidator. setValues hands the full collection
 * to the key handler; each typed key then rebuilds the model from it on the event queue, shows or
 * hides the popup and passes the text to an optional TextValueListener, which also hears action
 * events. A validator with a positive maxLength caps the editor text through a document filter,
 * and the shared suspendActionEvents flag silences action events while Enter rebuilds the list.
 */
package com.norvidor.client.gui.ui.banks;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericValidatingSearchCombo<E> extends JComboBox<E> {

	private static final Log log = LogFactory.getLog(GenericValidatingSearchCombo.class);

	public String getComboName() {
		return comboName;
	}

	public void setComboName(String comboName) {
		this.comboName = comboName;
	}

	/**
	 * Key handler on the editor's text field; it also holds the full value collection that
	 * suggestions are filtered from.
	 */
	private final ComboKeyHandler listener;

	/**
	 * When true, a value matches if its text contains the typed text anywhere; when false only a
	 * matching prefix counts.
	 */
	private boolean allowsSubstringSearch;
	
	private boolean caseSensitive;

	private ComboValidator comboValidator;

	private String comboName;

	private TextValueListener textValueListener;

	public ComboValidator getItemValidator() {
		return comboValidator;
	}

	/**
	 * Requires a non-null validator. A positive maxLength replaces the editor document's filter
	 * with a MaxSizeFilter; a later validator with maxLength 0 leaves any earlier filter in place,
	 * and a document that is not an AbstractDocument gets no cap.
	 */
	public void setComboValidator(ComboValidator accountValidator) {
		this.comboValidator = accountValidator;
		if (accountValidator.maxLength() > 0) {
			JTextField field = (JTextField) getEditor().getEditorComponent();
			Document doc = field.getDocument();
			if (doc instanceof AbstractDocument) {
				AbstractDocument ad = (AbstractDocument) doc;
				ad.setDocumentFilter(new MaxSizeFilter(accountValidator.maxLength()));
			}
		}
	}

	public boolean isAllowsSubstringSearch() {
		return allowsSubstringSearch;
	}

	public void setAllowsContainsSearch(boolean allowsSubstringSearch) {
		this.allowsSubstringSearch = allowsSubstringSearch;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	/**
	 * Sets a white foreground just before painting, so list cells draw white text whatever their
	 * selection state.
	 */
	static class ComboBoxRenderer extends DefaultListCellRenderer {
		@Override
		public void paint(Graphics g) {
			setForeground(Color.WHITE);
			super.paint(g);
		}
	}

	public GenericValidatingSearchCombo() {
		/**
		 * Settings to enable auto complete
		 */
		setEditable(true);
		JTextField field = (JTextField) getEditor().getEditorComponent();
		listener = new ComboKeyHandler();
		field.addKeyListener(listener);

		setRenderer(new ComboBoxRenderer());
		
		registerActionListener();
	}

	private void registerActionListener() {
		// Each action event that gets through fireActionEvent sends the editor's current text to
		// the TextValueListener.
		this.addActionListener(e -> {
			publishNewTextValue(getText());
		});
	}

	private String getText() {
		return ((JTextField) getEditor().getEditorComponent()).getText();
	}

	private void publishNewTextValue(String value) {
		if (textValueListener != null) {
			textValueListener.publishNewTextValue(value);
		}
		
	}

	public TextValueListener getTextValueListener() {
		return textValueListener;
	}

	public void setTextValueListener(TextValueListener textValueListener) {
		this.textValueListener = textValueListener;
	}

	/**
	 * The collection is kept by reference in the key handler, so later changes to it show up in
	 * future suggestions; the last call shows the full list, clears selection and text, and
	 * publishes an empty string.
	 */
	public void setValues(Collection<E> values) {
		setModel(newModel(values));
		listener.setValues(values);
		
		setSuggestiontText("");
	}

	public int getValueCount() {
		return listener.getValueCount();
	}

	private DefaultComboBoxModel<E> newModel(Collection<E> values) {
		DefaultComboBoxModel<E> model = new DefaultComboBoxModel<>();
		values.forEach(value -> model.addElement(value));
		return model;
	}

	private boolean suspendActionEvents = false;
	@Override
	protected void fireActionEvent() {
		// Set only around the Enter rebuild in keyTyped, where setModel and setSelectedIndex(-1)
		// could otherwise fire action events for the passing empty selection.
		if(!suspendActionEvents) {
			super.fireActionEvent();
		}
	}

	public void setSuggestiontText(String text) {
		listener.updateSugestionModel(text, false);
	}

	public Object getSelectedValue() throws NoSuchAccountException {
		return getSelectedItem();
	}
	
	/**
	 * Reports false for an editor that is not a JTextField, whatever it shows.
	 */
	public boolean isEmpty() {
		Component editorComponent = getEditor().getEditorComponent();
		if(editorComponent instanceof JTextField) {
			String text = ((JTextField)editorComponent).getText();
			if(text.isEmpty()) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void setEditor(ComboBoxEditor anEditor) {
		// listener is null until the constructor body assigns it, so an editor installed before
		// then gets no key listener; once set, the listener moves from the old text field to the
		// new one.
		ComboBoxEditor comboBoxEditor = getEditor();
		if(comboBoxEditor!=null) {
			JTextField oldEditor = (JTextField) comboBoxEditor.getEditorComponent();
			if(oldEditor!=null && listener!=null) {
				oldEditor.removeKeyListener(listener);
			}
		}
		super.setEditor(anEditor);
		if(  listener!=null  && anEditor!=null) {
			Component editorComponent = getEditor().getEditorComponent();
			if(editorComponent instanceof JTextField) {
				((JTextField)editorComponent).addKeyListener(listener);
			}else {
				System.err.println("Invalid component editor");
			}
		}
	}
	
	@Override
	public void setSelectedItem(Object anObject) {
		// Coloring follows every selection change, including the restore after Enter and calls
		// from outside.
		super.setSelectedItem(anObject);
		if(anObject!=null) {
			updateColor(anObject.toString());
		}else {
			updateColorNOk();
		}
	}
	
	private void updateColor(String text) {
		JTextField  tf = (JTextField) getEditor().getEditorComponent();
		// With no validator every text counts as valid and shows in black.
		boolean valid = comboValidator==null || comboValidator.isValid(text);
		if(!valid) {
			tf.setForeground(Color.RED);
		}else {
			tf.setForeground(Color.BLACK);
		}
	}
	
	private void updateColorNOk() {
		JTextField  tf = (JTextField) getEditor().getEditorComponent();
		tf.setForeground(Color.RED);
	}


	public class ComboKeyHandler extends KeyAdapter {
		private Collection<E> values = new ArrayList<>();
		private boolean shouldHide = false;

		private GenericValidatingSearchCombo<E> combo() {
			return GenericValidatingSearchCombo.this;
		}

		/**
		 * At this point the combo holds the empty model from JComboBox's no-argument constructor,
		 * so values normally starts empty until setValues.
		 */
		public ComboKeyHandler() {
			for (int i = 0; i < getModel().getSize(); i++)
				values.add(combo().getItemAt(i));
		}

		public void setValues(Collection<E> values) {
			this.values = values;
		}

		@Override
		public void keyTyped(final KeyEvent e) {
			// Deferring to the event queue lets the typed character reach the field's document
			// before its text is read.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					String text = ((JTextField) e.getSource()).getText();

					if (e.getKeyChar() == '\n') {
						// The selection is saved first because setSuggestionModel clears it with
						// setSelectedIndex(-1); restoring it afterwards, with action events
						// enabled again, recolors the text.
						Object selectedItem = getSelectedItem();
						
						suspendActionEvents = true;
						updateSugestionModel("", true);
						suspendActionEvents = false;
						
						setSelectedItem(selectedItem);
						
						
					} else if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
						// escape leaves the suggestions untouched
					} else {
						updateSugestionModel(text, true);
					}

					// text was read before any rebuild, so after Enter the final color reflects
					// what the user typed rather than the restored item.
					updateColor(text);
				}

			});
		}
		
		/**
		 * showHide is false only for setSuggestiontText, which updates the list without touching
		 * the popup. With values 20946743780 and 30703593182 and prefix search, typing '30' leaves
		 * just 30703593182 and shows the popup; text with no match keeps the previous list and
		 * hides the popup.
		 */
		private void updateSugestionModel(String text, boolean showHide) {
			if (text.length() == 0) {
				setSuggestionModel(newModel(values), "");
				if (showHide) {
					combo().hidePopup();
				}
			} else {
				ComboBoxModel<E> m = getSuggestedModel(values, text);

				if (m.getSize() == 0 || shouldHide) {
					if (showHide) {
						combo().hidePopup();
					}
				} else {
					setSuggestionModel(m, text);

					if (showHide) {
						combo().showPopup();
					}
				}
			}

			// Runs on every path, including the no-match one, so the listener sees each edit.
			publishNewTextValue(text);
		}

		/**
		 * The text is written back after the model and selection change so the editor ends up
		 * showing str.
		 */
		private void setSuggestionModel(ComboBoxModel<E> mdl, String str) {
			combo().setModel(mdl);
			combo().setSelectedIndex(-1);
			((JTextField) combo().getEditor().getEditorComponent()).setText(str);
		}

		private ComboBoxModel<E> getSuggestedModel(Collection<E> list, String text) {
			DefaultComboBoxModel<E> m = new DefaultComboBoxModel<>();
			for (E value : list) {
				boolean add = isValueCandidate(value, text);
				if (add) {
					m.addElement(value);
				}
			}

			return m;
		}

		/**
		 * Matching uses each value's toString. For 30703593182 and text '0703', substring mode
		 * matches and prefix mode does not; without case sensitivity both sides are lower-cased
		 * first.
		 */
		private boolean isValueCandidate(Object value, String text) {
			boolean result = false;
			if (isAllowsSubstringSearch()) {
				if (!isCaseSensitive()) {
					result = value.toString().toLowerCase().contains(text.toLowerCase());
				}else {
					result = value.toString().contains(text);
				}
			} else {
				if (!isCaseSensitive()) {
					result = value.toString().toLowerCase().startsWith(text.toLowerCase());
				}else {
					result = value.toString().startsWith(text);
				}
			}
			return result;
		}

		public int getValueCount() {
			return values==null ? 0 : values.size();
		}

	}

	private class MaxSizeFilter extends DocumentFilter {
		int maxLength;

		public MaxSizeFilter(int maxLength) {
			this.maxLength = maxLength;
		}

		/**
		 * An insert that would push the document past maxLength is dropped whole, not truncated:
		 * at length 10 with maxLength 11, pasting '12' inserts nothing.
		 */
		public void insertString(FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {

			if ((fb.getDocument().getLength() + str.length()) <= maxLength) {
				super.insertString(fb, offs, str, a);
			}

		}

		public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a)
				throws BadLocationException {

			// Replaced characters are subtracted: swapping 2 of 11 characters for 3 gives 12,
			// which exceeds 11, so the edit is ignored.
			if ((fb.getDocument().getLength() + str.length() - length) <= maxLength) {
				super.replace(fb, offs, length, str, a);
			}

		}
	}

	// test
	public static void main(String[] args) {
		log.info("Starting test..");

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
				PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
				try {
					UIManager.setLookAndFeel(lookAndFeel);
				} catch (UnsupportedLookAndFeelException e) {
					log.error("", e);
				}

				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

				frame.getContentPane().setLayout(new BorderLayout());
				JPanel controlPanel = new JPanel();
				frame.getContentPane().add(controlPanel);

				GenericValidatingSearchCombo<String> combo = null;
				// The flag picks the demo: true builds a CUIT combo with prefix-only search, false
				// an account-number combo with MervalAccountValidator.
				boolean cuit = true;
				if(!cuit) {
					combo = new GenericValidatingSearchCombo<String>();
					combo.setComboValidator(new MervalAccountValidator());
					combo.setPrototypeDisplayValue("1234-123456789");
				}else {
					combo = new GenericValidatingSearchCombo<String>();
					combo.setComboName("Cuit");
					combo.setComboValidator(new CUITValidator());
					combo.setAllowsContainsSearch(false);
					combo.setPrototypeDisplayValue("30698951849");
				}
				
				List<String> values = new ArrayList<>();
				if(!cuit) {
					values.add("1000-100000001");
					values.add("2000-100000002");
					values.add("2000-100000004");
				}else {
					values.add("20946743780");
					values.add("20938003476");
					values.add("30703593182");
					values.add("30707397124");
					values.add("30705138229");
					values.add("30631946522");
				}

				combo.setValues(values);

				class ValidatingSearchComboWatcher implements ActionListener {
					@Override
					public void actionPerformed(ActionEvent e) {
						@SuppressWarnings("unchecked")
						GenericValidatingSearchCombo<String> combo = (GenericValidatingSearchCombo<String>) e.getSource();
						System.out.println(
								"Combo: cmd=" + e.getActionCommand() + ", item=" + combo.getSelectedItem() + ", index=" + combo.getSelectedIndex());
					}
				}
				combo.addActionListener(new ValidatingSearchComboWatcher());
				controlPanel.add(combo, BorderLayout.NORTH);
				JButton reset = new JButton("Reset");
				GenericValidatingSearchCombo<String> finalCombo = combo;
				reset.addActionListener(event -> finalCombo.setSuggestiontText(""));
				controlPanel.add(reset, BorderLayout.SOUTH);

				frame.pack();
				frame.setLocation(100, 100);
				frame.setSize(200, 200);
				frame.setVisible(true);
				// This item is not in the CUIT list; with the dash removed it has 13 digits, so
				// CUITValidator rejects it and the text shows red.
				combo.setSelectedItem("1000-100000001");
			}
		});
	}

	/**
	 * Receives the editor text after each suggestion update and each action event.
	 */
	public static interface TextValueListener {
		void publishNewTextValue(String value);
		
	}

}
