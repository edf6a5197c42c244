/*
 * Base for Swing actions that validate an order quantity against the focused product's size rules.
 * The product context is set through setProductContext and read by the helpers only when they run.
 * When no context is set, or the context throws ApplicationException, each helper falls back to a
 * default: 0 decimals, no ticks, or a minimum of one. validateEntry checks, in order, emptiness,
 * positivity, the minimum size and the size tick, and reports the first failure as a
 * DataValidationException with localized text.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.controller.actions;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.DataValidationException;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.interfaces.ProductContextInterface;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractSizeAction extends AbstractAction {

    protected static final Log log = LogFactory.getLog(AbstractSizeAction.class);

	private static final long serialVersionUID = -4867956191240380905L;

	/**
	 * Stays null until setProductContext is called; every reader checks for null first.
	 */
	private ProductContextInterface productContext = null;

	/**
	 * @param context - instrumento vigente que esta focuseado
	 */
	public void setProductContext(ProductContextInterface context) {
		this.productContext = context;
	}

	/**
	 * Para que cada accion lo implemente a su manera.
	 */
	@Override
    public abstract void actionPerformed(ActionEvent e);

	/**
	 * Returns true or throws; it never returns false. Example: with a minimum of 10, a quantity of
	 * 5 passes the empty and positive checks and fails on the minimum. The second argument of
	 * every exception thrown here is the same invalid-quantity text.
	 */
	public boolean validateEntry(Size value) throws DataValidationException {

		try {
            Size minSize = new Size(getMinSize());

			if (value.isEmptySize()) {
				throw new DataValidationException(Lang.instance().getLocalString(I18N.OrderPanelInterface_error_specifiedQuantityInvalid), Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidQuantity));
			}
			if (! value.isMoreThanZero()) {
				throw new DataValidationException(Lang.instance().getLocalString(I18N.OrderPanelInterface_error_specifiedQuantityNotPositive), Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidQuantity));				
			}
			if (value.isLessThan(minSize)) {
				throw new DataValidationException(String.format(Lang.instance().getLocalString(I18N.OrderPanelInterface_error_specifiedQuantityLowerThanMinQty), value.toString(), minSize.toString()), Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidQuantity));
			}			
			
			// A missing tick configuration does not reject the entry. It publishes a status
			// warning and validates against Ticks.getDefault() instead.
			Ticks sizeTicks = getSizeTicks();
			if (sizeTicks == null) {
                InternalEventService.getInstance().publish(new StatusMessageEvent(Lang.instance().getLocalString(I18N.OrderPanelInterface_warning_noSizeTickConfigured)));
				sizeTicks = Ticks.getDefault();
			}
			// The quantity is accepted only when the up-tick value computed for it compares equal
			// to it. Otherwise the error message quotes the tick step.
			Ticks.ValueAndStep valueAndStep = sizeTicks.getUpTick(value.getQty());
			if (value.getQty().compareTo(valueAndStep.value) != 0) {
				throw new DataValidationException(String.format(Lang.instance().getLocalString(I18N.OrderPanelInterface_error_specifiedQuantityNotTickMultiple), value.toString(), valueAndStep.step.toString()), Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidQuantity));
			}
			
		} catch (NumberFormatException ne) {
			throw new DataValidationException(String.format(Lang.instance().getLocalString(I18N.OrderPanelInterface_error_erroneousQuantity), value.toString()), Lang.instance().getLocalString(I18N.OrderPanelInterface_error_invalidQuantity));
		}

		return true;
	}

	protected int getCantDecimalesSize() {
		try {
			if (productContext == null) return 0;
			return productContext.getSizeDecimalPlaces();
		} catch (ApplicationException e) {
			log.error(e);
			return 0;
		}
	}
	
	/**
	 * Ticks are rescaled to the product's size decimal places. A null result here makes
	 * validateEntry fall back to the default ticks.
	 */
	protected Ticks getSizeTicks() {
		try {
			if  (productContext == null) return null;
			return productContext.getSizeTicks().setScale(productContext.getSizeDecimalPlaces());
		} catch (ApplicationException e) {
			log.error("", e);
			return null;
		}
	}

	/**
	 * The minimum is rounded HALF_EVEN to the size decimal places, so a minimum of 0.125 with 2
	 * places becomes 0.12. Without a context, or on error, the minimum is 1.
	 */
	private BigDecimal getMinSize() {
		try {
			if (productContext != null) {
                return productContext.getMinSizeBg().setScale(productContext.getSizeDecimalPlaces(), BigDecimal.ROUND_HALF_EVEN);
			}
		} catch (ApplicationException e) {
			log.error("", e);
		}
		return BigDecimal.ONE;
	}
}
