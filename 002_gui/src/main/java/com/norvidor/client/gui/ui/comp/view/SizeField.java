/*
 * A formatted text field for order size that keeps its text at the product's decimal scale and
 * lets arrow and page keys step the value. The product context must be set before any value is
 * read or written, because every conversion asks it for the decimal count; the same context is
 * pushed into the rise and lower actions. Parsing is lenient, so empty or unparseable text becomes
 * zero. Validation first warns about decimals that would be cut, then checks the entry rules.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.AbstractSizeAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.LowerSizeAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.RiseSizeAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.ProductContextInterface;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.StringTokenizer;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SizeField  extends JFormattedTextField{
	private static final Log log = LogFactory.getLog(SizeField.class);
	private static final long serialVersionUID = -1567248477884415824L;
	private ProductContextInterface prodCtx;
	private AbstractSizeAction riseSize;
	private AbstractSizeAction lowerSize;

	public SizeField() {
		setActionsForDecimals();
	}

	/**
	 * Up and Page Up both map to the rise action, and Down and Page Down to the lower action.
	 * setEditable swaps only the action map entries.
	 */
	private void setActionsForDecimals() {
		this.riseSize = new RiseSizeAction();
		this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "riseSize");
		this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "riseSize");
		this.getActionMap().put("riseSize", riseSize);

		this.lowerSize = new LowerSizeAction();
		this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "lowerSize");
		this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "lowerSize");
		this.getActionMap().put("lowerSize", lowerSize);
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		if (editable) {
			this.getActionMap().put("riseSize", riseSize);
			this.getActionMap().put("lowerSize", lowerSize);
		} else {
			// Mapping the names to null keeps the key bindings but makes them do nothing while the
			// field is read-only.
			this.getActionMap().put("riseSize", null);
			this.getActionMap().put("lowerSize", null);
		}
	}

	/**
	 * The size must not be null. Its string form goes through the same reformatting as typed text.
	 */
	public void setValue(Size size) {
		this.setValue(size.toString());
	}

	
	public void setValue(String text) {
		
		setText(text);
		applyFormatForDecimals();
		// Selecting all lets the next keystroke replace the whole value.
		selectAll();
	}

	private void applyFormatForDecimals() {
		String texto = this.getText();
		int decQtyForProd = getDecimalQtyForProd();
		Size newSize = null;
		if (texto.isEmpty()) {
			// An empty field is rewritten as zero at the product's scale rather than left blank.
			newSize = Size.zeroWithScale(decQtyForProd);
		} else {
			// Unparseable text also ends up as zero, through getValueBg.
			BigDecimal sizeBg = getValueBg(texto);
			newSize = new Size(sizeBg, decQtyForProd);
		}

		setText(newSize.toString());
	}

	/**
	 * @return the value of this component
	 */
	@Override
	public Size getValue() {

		String texto = this.getText();
		int decQtyForProd = getDecimalQtyForProd();

		// Mirrors applyFormatForDecimals but leaves the text untouched.
		if (texto.isEmpty()) {
			return Size.zeroWithScale(decQtyForProd);
		}
		BigDecimal sizeBg = getValueBg(texto);
		return new Size(sizeBg, decQtyForProd);
	}

    private BigDecimal getValueBg(String texto) {
        BigDecimal sizeBg = BigDecimal.ZERO;
		try {
			sizeBg = new BigDecimal(texto);
		} catch (java.lang.NumberFormatException e) {
			// could not parse, keep zero
		}
        return sizeBg;
    }

    private int getDecimalQtyForProd() {
		// Defaults to 0 decimals if the context throws. prodCtx must already be set, otherwise the
		// call fails with a NullPointerException.
		int cantDec = 0;
		try {
			cantDec = prodCtx.getSizeDecimalPlaces();
		} catch (ApplicationException e) {
			log.debug(e);
		}
		return cantDec;
	}

	/**
	 * Counts the characters after the last dot: "12.345" gives 3, while "12.", "123" and null give
	 * 0. With several dots, only the last segment counts.
	 */
	private int getQtyDecimals(String text) {
		int decimals = 0;
		String decimalPart = null;
		if (text != null && !text.isEmpty()) {
			if (text.indexOf('.')!=-1) {
				StringTokenizer token = new StringTokenizer(text, ".");
				while (token.hasMoreTokens()) {
					decimalPart = token.nextToken();
				}
				if (text.endsWith(".")) {
					decimalPart = "";
				}
			}
			if (decimalPart != null) {
				decimals = decimalPart.length();
			}
			return decimals;
		}
		return decimals;
	}

	public void setProductContext(ProductContextInterface pContext) {
		prodCtx = pContext;
		setProductContextToActions();
	}

	/**
	 * The casts require both actions to be the concrete types created in setActionsForDecimals.
	 */
	private void setProductContextToActions() {
		((RiseSizeAction) this.riseSize).setProductContext(prodCtx);
		((LowerSizeAction) this.lowerSize).setProductContext(prodCtx);
	}

	public void setFocusOnThisView() {
		super.requestFocus();
		this.selectAll();
	}

	public boolean validateData() throws DataValidationException {
		// Truncation validation first; entry validation only if accepted
		return validateTruncation() && riseSize.validateEntry(getValue());
	}

	private boolean validateTruncation() {
		String text = this.getText();
		int decimalsText = getQtyDecimals(text);
		int decQtyForProd = getDecimalQtyForProd();
		// For example, "1.2345" with a 2-decimal product asks the user. OK returns true, while
		// Cancel or closing the dialog returns false.
		if (decimalsText > decQtyForProd) {
			// warning dialog
			if (JOptionPane.showConfirmDialog(this,
					String.format(
							Lang.instance()
									.getLocalString(I18N.OrderPanelInterface_warning_orderQuantityTruncation),
							text, decQtyForProd),
					Lang.instance().getLocalString(I18N.OrderPanelInterface_quantityValidation),
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				return true;
			}
			return false;
		}
		return true;
	}

}
