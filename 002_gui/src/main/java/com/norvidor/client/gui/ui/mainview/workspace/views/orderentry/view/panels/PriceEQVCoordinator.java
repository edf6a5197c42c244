/*
 * Keeps two price fields as reciprocals: whenever either field's value changes, the other is set
 * to one divided by it. The static factory builds an instance and registers it as a "value"
 * listener on both fields, which is why the constructor is private. Going from price to EQV keeps
 * 10 decimal places. Going from EQV back to price rounds to the selected product's decimal places
 * and snaps to an up tick. So setPanelConfig must be called before the EQV field carries a
 * non-zero value.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.gui.ui.comp.view.RTPriceField;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.PanelConfigurationForProduct;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PriceEQVCoordinator implements PropertyChangeListener {
    private static final Log log = LogFactory.getLog(PriceEQVCoordinator.class);

    private PanelConfigurationForProduct panelConfig;
    private final RTPriceField priceField;
    private final RTPriceField priceEQVField;

    public static PriceEQVCoordinator newPriceEQVCoordinator(RTPriceField priceField,
                                                             RTPriceField priceEQVField) {
        PriceEQVCoordinator instance = new PriceEQVCoordinator(priceField, priceEQVField);
        instance.registerListeners();
        return instance;
    }

    public void setPanelConfig(PanelConfigurationForProduct panelConfig) {
        this.panelConfig = panelConfig;
    }

    private void registerListeners() {
        // listen the value changes on both fields
        priceField.addPropertyChangeListener("value", this);
        priceEQVField.addPropertyChangeListener("value", this);
    }

    private PriceEQVCoordinator(RTPriceField priceField, RTPriceField priceEQVField) {
        this.priceField = priceField;
        this.priceEQVField = priceEQVField;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        log.debug(evt);
        // Only the two fields are registered, so any event that is not from the price field is
        // treated as coming from the EQV field.
        if (evt.getSource() == priceField) {
            alignPriceEQV();
        } else {
            alignPrice();
        }
    }

    /**
     * Given the Price field was updated, price EQV will be updated accordingly.
     */
    public void alignPriceEQV() {
        log.debug("Aligning Price EQV..");
        Price price = priceField.getValue();

        if (price == null) {
            priceEQVField.setValue(new Price(null));
            return;
        } else if (!price.isZero()) {
            priceEQVField.setValue(new Price(BigDecimal.ONE
                    .divide(price.getAmount(), 10, RoundingMode.HALF_EVEN)));
        } else {
            priceEQVField.setValue(new Price(BigDecimal.ZERO));
        }
    }

    /**
     * Given the Price EQV field was updated, price will be updated accordingly.
     */
    private void alignPrice() {
        log.debug("Aligning Price..");
        Price priceEQV = priceEQVField.getValue();
        if (priceEQV == null) {
            priceField.setValue(new Price(null));
        } else if (!priceEQV.isZero()) {
            // Example: an EQV of 0.3 with 2 price decimal places gives 1/0.3 = 3.33 under
            // HALF_EVEN. That value is passed to the product's getUpTick, and the returned tick
            // value becomes the price.
            priceField.setValue(new Price(
                panelConfig.getSelectedProd().getPriceTicks()
                    .getUpTick(BigDecimal.ONE.divide(priceEQV.getAmount(),
                                                     panelConfig.getSelectedProd()
                                                             .getPriceDecimalPlaces(),
                                                     RoundingMode.HALF_EVEN)).value));
        } else {
            priceField.setValue(new Price(BigDecimal.ZERO));
        }
    }
}
