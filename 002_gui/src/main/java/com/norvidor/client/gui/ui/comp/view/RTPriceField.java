/*
 * Specializes the numeric field for prices. The product context supplies the decimal count and the
 * price ticks, a preference decides mouse-wheel stepping, and Price objects or strings are
 * converted to and from the field's BigDecimal value. setProductContext must run before
 * validateData, which reads the ticks from the context and checks that the entered amount lies on
 * a tick, showing an error dialog if it does not.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.GeneralLookPreferencesEditor;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.ProductContextInterface;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Observable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RTPriceField extends RTField {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(RTPriceField.class);
	private String errorTitle = Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidPrice);
	private String errorMessage = Lang.instance().getLocalString(I18N.OrderPanelInterface_error_priceNotTickMultiple);

	public String getErrorTitle() {
		return errorTitle;
	}

	public void setErrorTitle(String errorTitle) {
		this.errorTitle = errorTitle;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The zero keeps the product's decimal count as its scale, e.g. 3 decimals gives "0.000" once
	 * formatted.
	 */
	private void setZeroValue() {
		int decQtyForProd = getDecimalQtyForProd();
		BigDecimal zero = BigDecimal.ZERO.setScale(decQtyForProd);
		setValue(zero);
	}

	/**
	 * Returns true for an empty field or an on-tick price, false after showing a dialog; callers
	 * that need a price must reject an empty field themselves.
	 */
	public boolean validateData() {
		Price price = new Price(getBDValue());
		try {
			getDecimalQtyForProd();
			Ticks ticks = prodCtx.getPriceTicks();
			/*
			 * Return valid price if null is provided. If a price is required, it has to be treated as so in the invoking
			 * code.
			 */
			if (price.getAmount() == null) {
				return true;
			}
			Ticks.ValueAndStep valueAndStep = ticks.getUpTick(price.getAmount());

			// compareTo ignores scale, so 1.50 and 1.5 count as equal; the price is valid only
			// when the up-tick value returned for it equals the price itself.
			boolean valid = price.getAmount().compareTo(valueAndStep.value) == 0;

			if (valid) {
				return true;
			}

			// The message ends with the step of the tick found, so the user sees the increment the
			// price must follow.
			JOptionPane.showMessageDialog(this,
					errorMessage + new Price(valueAndStep.step).toString(),
					errorTitle, JOptionPane.ERROR_MESSAGE);
			return false;

		} catch (Exception ex) {
			// Any exception, including one from the ticks, replaces the entry with a zero of the
			// product's scale.
			JOptionPane.showMessageDialog(null,
					Lang.instance().getLocalString(I18N.OrderPanelInterface_error_erroneousQuantity),
					Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidPrice),
					JOptionPane.ERROR_MESSAGE);
			setZeroValue();
			return false;
		}
	}

	public void setValue(Price price) {
		setValue(price.getAmount());
	}

	/**
	 * Might return null if {@link #getBDValue()} is null.
	 */
	public Price getValue() {
		BigDecimal bd = getBDValue();
		// HALF_DOWN with 2 max decimals turns 1.235 into 1.23 and 1.236 into 1.24.
		return bd != null ? new Price(bd.setScale(getMaxDecimals(), RoundingMode.HALF_DOWN)) : null;
	}

	public void setValue(String str) {
		if (str != null) {
			// Grouping is removed before commas become dots, so with '.' as grouping "1.234,5"
			// becomes "1234,5", then "1234.5"; other bad text makes the BigDecimal constructor
			// throw NumberFormatException.
			str = removeGrouping(str).replace(",", ".");
		}
		if (str != null && !str.isEmpty()) {
			setValue(new BigDecimal(str));
		} else {
			// A null amount reaches setValue(BigDecimal) as null, which blanks the text.
			setValue(new Price(null));
		}
	}

	@Override
	public void setProductContext(ProductContextInterface prodCtx) {
		super.setProductContext(prodCtx);
		try {
			// Get the price ticks and the decimal quantity (as both are linked together)
			setMaxDecimals(getDecimalQtyForProd());
			// getMaxDecimals() was just set from the product (3 if the context throws), so the
			// ticks are given the same decimal count as the field.
			Ticks ticks = prodCtx.getPriceTicks().setScale(getMaxDecimals());
			setTicks(ticks);
		} catch (ApplicationException e) {
			// On failure the previous ticks stay in place while the decimal count may already have
			// changed.
			log.error("", e);
		}
		updateFormatters();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Runs from the base constructor, on each preference change and when the field is shown
		// again, so wheeling always follows the wheel-price preference.
		GeneralLookPreferencesEditor editor = getPreferencesEditor();
		try {
			setWheeling(editor.getWheelPrice());
			log.info("Wheeling set to " + isWheeling());
		} catch (ConfigurationException e) {
			log.error("", e);
		}
	}

	public static void log(Object msg) {
		System.out.println("" + msg);
	}

	private static void init() {
		JFrame f = new JFrame();
		f.setLayout(new FlowLayout());
		final RTPriceField field = new RTPriceField();
		field.setColumns(20);

		// Add ticks
		Ticks ticks = new Ticks(2);
		ticks.addInterval(new BigDecimal("0.00"), new BigDecimal("99.99"), new BigDecimal("0.01"));
		ticks.addInterval(new BigDecimal("100.00"), new BigDecimal("999.90"), new BigDecimal("0.1"));
		ticks.addInterval(new BigDecimal("1000.00"), null, new BigDecimal("1"));
		field.setTicks(ticks);
		// Arrow keys are still consumed here but no longer change the value.
		field.setUseArrows(false);
		field.setMaxDecimals(2);
		field.setValue(new BigDecimal("662.20"));

		PropertyChangeListener propListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				log.info(evt);
			}
		};
		field.addPropertyChangeListener(VALUE_CHANGE_PROP, propListener);

		f.add(field);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				log.info("Value : " + field.getValue());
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
		SwingUtilities.invokeLater(() -> init());
	}
}
