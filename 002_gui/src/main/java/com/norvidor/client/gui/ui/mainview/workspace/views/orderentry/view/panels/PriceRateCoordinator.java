/*
 * Keeps a price field and a rate field in step for products that have days to maturity, deriving
 * each from the other through RateCalculator. The factory registers the instance as a "value"
 * listener on both fields. Events are dropped when no product is selected or the product has no
 * days to maturity. setPanelConfig must run before any value change, because hasRate reads
 * panelConfig.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.view.panels;

import com.norvidor.client.arch.common.Rate;
import com.norvidor.client.arch.common.RateCalculator;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.gui.ui.comp.view.RTPriceField;
import com.norvidor.client.gui.ui.comp.view.RTRateField;
import com.norvidor.client.gui.ui.mainview.workspace.views.orderentry.model.PanelConfigurationForProduct;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PriceRateCoordinator implements PropertyChangeListener {
    private static final Log log = LogFactory.getLog(PriceRateCoordinator.class);

    private PanelConfigurationForProduct panelConfig;
    private final RTPriceField priceField;
    private final RTRateField rateField;

    public static PriceRateCoordinator newPriceRateCoordinator(RTPriceField priceField,
                                                             RTRateField rateField) {
        PriceRateCoordinator instance = new PriceRateCoordinator(priceField, rateField);
        instance.registerListeners();
        return instance;
    }

    public void setPanelConfig(PanelConfigurationForProduct panelConfig) {
        this.panelConfig = panelConfig;
    }

    private void registerListeners() {
        // listen the value changes on both fields
        priceField.addPropertyChangeListener("value", this);
        rateField.addPropertyChangeListener("value", this);
    }

    private PriceRateCoordinator(RTPriceField priceField, RTRateField rateField) {
        this.priceField = priceField;
        this.rateField = rateField;
    }

    private boolean hasRate() {
        return panelConfig.getSelectedProd() != null &&
               panelConfig.getSelectedProd().getDaysToMaturity() != null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        log.debug(evt);
        // Products without days to maturity have no rate, so neither field is touched.
        if (!hasRate()){
            return;
        }
        // A price change always recomputes the rate. A rate change recomputes the price only while
        // the rate field lacks focus, so a rate being typed is not overwritten mid-entry.
        if (evt.getSource() == priceField) {
            alignRate();
        } else if (!rateField.hasFocus()) {
            // if the user is typing the rate don't mess with it.
            alignPrice();
        }
    }

    /**
     * Given the Price field was updated, rate will be updated accordingly.
     */
    public void alignRate() {
        log.debug("Aligning rate..");
        Price price = priceField.getValue();

        Rate rate = RateCalculator.deriveRate(price, panelConfig.getSelectedProd());
        rateField.setRateValue(rate);
    }

    /**
     * Given the Rate field was updated, price will be updated accordingly.
     */
    private void alignPrice() {
        log.debug("Aligning price..");
        Rate rate = rateField.getRateValue();

        Price price = RateCalculator.derivePrice(rate, panelConfig.getSelectedProd());
        // A null result leaves both fields as they are.
        if (price == null) {
            // no price can be derived from the rate
            return;
        }

        // The derived price is snapped to the product's tick grid, and the rate is then recomputed
        // from that snapped price. This overwrites the typed rate with the rate that the tradable
        // price actually implies.
        price = RateCalculator.adjustForTick(price, panelConfig.getSelectedProd());
        rate = RateCalculator.deriveRate(price, panelConfig.getSelectedProd());

        priceField.setValue(price);
        rateField.setRateValue(rate);
    }
}
