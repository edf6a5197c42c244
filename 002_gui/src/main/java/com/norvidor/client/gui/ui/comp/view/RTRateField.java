/*
 * Specializes the numeric field for rates: no arrow stepping, three decimals by default with no
 * typing limit, and value-change events held back until focus is lost. Wheeling follows the
 * wheel-price preference. Rate objects are read from the raw text and written through the shared
 * rate formatter.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.RateFormatter;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.GeneralLookPreferencesEditor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Observable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RTRateField extends RTField implements FocusListener {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(RTRateField.class);

	public RTRateField() {
		this.setUseArrows(false);
		// Extra typed decimals are allowed and only rounded to three by the focus-loss reformat.
		this.setMaxDecimals(3);
		this.setLimitDecimalDigits(false);
		this.setFormatOnFocusLoss(true);
		
		// We prefer to avoid 'value change' event being thrown with
		// any character changed: might be a temporarily invalid value
		this.setBufferValuechange(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(Observable o, Object arg) {
		GeneralLookPreferencesEditor editor = getPreferencesEditor();
		try {
			setWheeling(editor.getWheelPrice());
			log.info("Wheeling set to " + isWheeling());
		} catch (ConfigurationException e) {
			log.error("", e);
		}
	}

	/**
	 * Returns null if empty or a zero rate if not a parsable rate.
	 */
	public Rate getRateValue() {
		String text = getText();
		if (text.isEmpty()) {
			return null;
		}

		BigDecimal rateBg = BigDecimal.ZERO;
		try {
			rateBg = new BigDecimal(text);
		} catch (NumberFormatException e) {
			// Return ZERO
		}
		return new Rate(rateBg);
	}

	public void setRateValue(Rate rate) {
		if (rate != null && rate.getRate() != null) {
			// Text comes from RateFormatter rather than the field's own formatter, so maxDecimals
			// does not apply here, and setText fires no value-change event.
			String str = RateFormatter.instance().format(rate);
			setText(str);
		} else {
			setText("");
		}
	}

	public static void initTest() {
		JFrame f = new JFrame();
		f.setLayout(new FlowLayout());
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final RTRateField field = new RTRateField();
		field.setColumns(20);
		// Overrides the constructor's three decimals for this demo.
		field.setMaxDecimals(2);
		field.setValue(new BigDecimal("662.20"));

		PropertyChangeListener propListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				log.info(evt);
			}
		};
		field.addPropertyChangeListener(VALUE_CHANGE_PROP, propListener);
		f.setTitle(RTRateField.class.getSimpleName());
		f.add(field);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		f.add(ok);

		f.pack();
		f.setVisible(true);
	}

	public static void main(String[] args) {
		OasisRegistry.instance().set(Boolean.class, "useGrouping", true);

		// Must instantiate GUI from within event dispatching thread
		SwingUtilities.invokeLater(() -> initTest());
	}
}
