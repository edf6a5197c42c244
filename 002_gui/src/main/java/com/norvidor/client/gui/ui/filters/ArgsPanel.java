package com.norvidor.client.gui.ui.filters;

import com.norvidor.client.gui.ui.comp.view.RTField;
import com.norvidor.client.gui.ui.comp.view.SearchCombo;
import com.norvidor.client.gui.ui.comp.view.StringListCombo;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel que reune los diferentes componentes de argumentos (en cada row)
 * dispara un focusLost cada vez que un componente pierde el foco.
 */
public class ArgsPanel extends JPanel implements FocusListener {
	
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(ArgsPanel.class); 
	
	/**
	 * Manejo (estados) posibles de este componente.
	 *
	 */
	enum Mode {Default, Numeric, Text, MultiText, Combo, MultiCombo};
	
	// Modo actual
	private Mode mode = Mode.Default;
	
	// Componentes
	private final JLabel label = new JLabel();
	private final StringListCombo multiComboBox = new StringListCombo();
	private final SearchCombo comboBox = new SearchCombo();
	private final JTextField multiTextField; 
	private final JTextField textField = new JTextField();
	private final RTField numericField; 

	// Registrador
	private FocusListener focusListener;

	/**
	 * Crear un nuevo panel de argumentos y registrar sus componentes.
	 * Crear todos sus componentes.
	 * @return ArgsPanel new instance.
	 */
	static ArgsPanel newInstance() {
		ArgsPanel panel = new ArgsPanel();
		panel.registerListener();
		return panel;
	}
	
	/**
	 * Private so instances come only from newInstance, which registers the focus listeners; a
	 * panel built any other way would never report focus loss.
	 */
	private ArgsPanel() {
		multiTextField = new JTextField();
		numericField = newNumericField();
		setLayout(new CardLayout());
		// Card names are the Mode names because setMode shows a card by mode.toString(); every
		// Mode needs a card here or switching to it shows nothing.
		addCard(label, Mode.Default.toString());
		addCard(multiComboBox, Mode.MultiCombo.toString());
		addCard(comboBox, Mode.Combo.toString());
		addCard(multiTextField, Mode.MultiText.toString());
		addCard(textField, Mode.Text.toString());
		addCard(numericField, Mode.Numeric.toString());
	}

	// Colocar cada componente en su propia tarjeta
	private void addCard(JComponent comp, String name) {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		//place the component
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		panel.add(comp, c);
		
		panel.setOpaque(false);
		panel.setBackground(Color.ORANGE);
		
		add(panel, name);
	}

	// Sub-componente de RTField.
	private RTField newNumericField() {
		RTField field = new RTField();
		field.setUseArrows(false);
		field.setMaxDecimals(20);
		field.setBufferValuechange(true);
		field.setFormatOnFocusLoss(false);
		field.setScaleFromValue(true);
		return field;
	}
	
	
	private void registerListener() {
		textField.addFocusListener(this);
		multiTextField.addFocusListener(this);
		// The combos are editable, so focus goes to their editor component rather than the combo
		// itself; the listener is attached there.
		comboBox.getEditor().getEditorComponent().addFocusListener(this);
		multiComboBox.getEditor().getEditorComponent().addFocusListener(this);
		numericField.addFocusListener(this);
	}
	
	public JLabel getLabel() {
		return label;
	}

	/** Obtener la selección multiple. */
	public StringListCombo getMultiComboBox() {
		return multiComboBox;
	}

	/**
	 * Obtener combo box - selección
	 */
	public SearchCombo getComboBox() {
		return comboBox;
	}

	/** Obtener texto multiple. */
	public JTextField getMultiTextField() {
		return multiTextField;
	}

	/** Obtener campo de texto. */
	public JTextField getTextField() {
		return textField;
	}

	/** Obtener campo numerico. */
	public RTField getNumericField() {
		return numericField;
	}
	
	/**
	 * Establecer el modo para la tarjeta visible, después llamar a setValues()
	 * 
	 * @param mode
	 */
	public void setMode(Mode mode) {
		CardLayout cl = (CardLayout)getLayout();
		cl.show(this, mode.toString());
		this.mode = mode; 
	}

	/**
	 * Obtener el modo de la tarjeta visible actualmente.
	 * @return Mode
	 */
	public Mode getMode() {
		return mode;
	}

	/**
	 * Joins with commas and no spaces: {"a","b"} gives "a,b", an empty array gives "", null
	 * elements become "null". A null array throws.
	 */
	private String concat( String[] args) {
		StringBuilder sb = new StringBuilder();
		for( String value : args) {
			if (sb.length() != 0) {
				sb.append(",");
			}
			sb.append(value);
		}
		return sb.toString();
	}
	
	/**
	 * Establecer el valor de la tarjeta visible más el contenido en un campo
	 * multiple
	 * 
	 * @param strs
	 * @param suggestions
	 */
	protected void setValues(String[] strs, String[] suggestions) {
		if( mode == Mode.Numeric ) {
			// Only the first value is used, with commas removed as grouping separators: "1,234.5"
			// becomes 1234.5. Non-numeric text throws NumberFormatException. Null or empty input
			// leaves the field's previous value.
			BigDecimal bd = strs == null || strs.length == 0 ? null : new BigDecimal( strs[0].replaceAll(",", ""));
			if( bd != null) {
				numericField.setValue(bd);
			}
		}
		
		if( mode == Mode.MultiText) {
			String value = concat( strs );
			multiTextField.setText(value);
		}
		
		if( mode == Mode.Combo) {
			// Combo mode needs non-null suggestions and values; with no values the empty string is
			// selected.
			comboBox.setValues( Arrays.asList(suggestions));
			String str = strs.length != 0 ? strs[0]
					: "";
			comboBox.setSelectedItem(str);
		}

		if( mode == Mode.MultiCombo) {
			multiComboBox.setValues( suggestions != null ? suggestions : new String[0] );
			multiComboBox.setSelectedValues( strs );
		}

		// The plain text field is filled in every mode, so strs must never be null here.
		textField.setText( concat(strs ) );

	}

	/**
	 * Obtiene el valor de la tarjeta actualmente visible o de un campo de texto 
	 * vigente con varios valores separados por comas 
	 */
	public String[] getStringValues() {
		if( mode == Mode.Numeric) {
			String value = numericField.getText();
			return new String[] {value};
		}
		
		if( mode == Mode.MultiText) {
			String value = multiTextField.getText();
			// Split on commas without trimming: "a, b" gives "a" and " b". Empty text gives one
			// empty string, and trailing empty parts are dropped.
			return value.split(",");
		}

		if( mode == Mode.Combo) {
			return new String[] { (String)comboBox.getSelectedItem()};
		}
		if( mode == Mode.MultiCombo) {
			return multiComboBox.getValues();
		}
		// Default and Text modes both read the plain text field.
		String value = textField.getText();
		return new String[] { value};
	}
	
	/**
	 * El registrador, por lo general se llama a un oyente
	 *  
	 * @param focusListener
	 */
	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
	}


	@Override
	public void focusGained(FocusEvent e) {
		log.info("focusGained");
	}

	@Override
	public void focusLost(FocusEvent e) {
		log.info("focusLost");
		// Only focus loss is forwarded, and nothing happens until setFocusListener has been
		// called.
		if( focusListener != null) {
			focusListener.focusLost( e );
		}
	}

}
