/*
 * A size entry field whose decimal places and tick step come from the current product context,
 * with validation delegated to a rise-size action that shares that context. Setting the context
 * rebuilds decimals, ticks and formatters in that order. Preference changes arrive through update
 * and switch wheel stepping on or off. Values come out as a Size rounded to the current maximum
 * decimals.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.GeneralLookPreferencesEditor;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.AbstractSizeAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions.RiseSizeAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.ProductContextInterface;

import java.math.BigDecimal;
import java.util.Observable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RTSizeField extends RTField {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(RTSizeField.class);
	
	private AbstractSizeAction riseSize;
	
	public RTSizeField(){
		riseSize = new RiseSizeAction();
	}
	
	public boolean validateData() throws DataValidationException {
		return riseSize.validateEntry(getValue());
	}

	@Override
	public void update(Observable o, Object arg) {
		GeneralLookPreferencesEditor editor = getPreferencesEditor();
		try {
			setWheeling(editor.getWheelSize());
			log.info("Wheeling set to " + isWheeling());
		} catch (ConfigurationException e) {
			log.error("", e);
		}

	}

	@Override
	protected int getDecimalQtyForProd() {
		// Falls back to 3 decimals when the product context cannot supply its size precision.
		int cantDec = 3;
		try {
			cantDec = prodCtx.getSizeDecimalPlaces();
		} catch (ApplicationException e) {
			if(log.isDebugEnabled()){
				log.debug(e);
			}
			
		}
		return cantDec;
	}

	@Override
	public void setProductContext(ProductContextInterface pContext) {
		super.setProductContext(pContext);
		riseSize.setProductContext(pContext);

		try {
			// Maximum decimals must be set before the ticks are rescaled to them. If either call
			// throws, the old ticks remain but the formatters are still refreshed.
			setMaxDecimals(getDecimalQtyForProd());
			Ticks ticks = prodCtx.getSizeTicks().setScale(getMaxDecimals());
			setTicks(ticks);
		} catch (ApplicationException e) {
			log.error("", e);
		}
		updateFormatters();
	}

	public void setValue(Size value) {
		setValue(value.getQty());
	}

	public void setValue(String text) {
		if(text != null){
			text=removeGrouping(text);
		}
		// Grouping separators are stripped first because the BigDecimal constructor rejects them.
		// Any other unparseable text throws NumberFormatException.
		setValue(text == null ? null : new BigDecimal(text));
	}

    public Size getValue() {
        BigDecimal bd = getBDValue();
        // Rounds half-down to the current maximum: with 2 decimals, 1.005 becomes 1.00 and 1.006
        // becomes 1.01. An empty field yields a Size holding null.
        return new Size(bd == null ? null : bd.setScale(
				getMaxDecimals(), BigDecimal.ROUND_HALF_DOWN));
    }
}
