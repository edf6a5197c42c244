/*
 * Factory whose getActionProcessor returns a new ExchangeActionProcessor on every call, so each
 * caller gets its own action map.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.gui.configurators.ExcelAbstractFactory;

/**
 * Concrete configurator para el mercado Rofex.
 *
 */
public class ExchangeConfigurableFactory extends ExcelAbstractFactory {

    @Override
    public ActionProcessor getActionProcessor() {
        return new ExchangeActionProcessor();
    }
    
}
