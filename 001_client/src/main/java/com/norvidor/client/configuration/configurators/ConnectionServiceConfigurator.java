/*
 * Applies settings from the connections document to a connection service: service levels taken
 * from me elements, a map from deliver name to market, and the session quantity. The configurable
 * must implement ConnectionConfigurableInterface, because configure casts to it. The class only
 * reads XML and has no saved form, since getXMLProperties returns null.
 */
package com.norvidor.client.configuration.configurators;

import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.configurators.interfaces.ConnectionConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.util.DomUtils;

import java.util.Hashtable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class ConnectionServiceConfigurator extends Configurator {

    public ConnectionServiceConfigurator(Document document) {
        super(document);
    }

    public void configure(ConfigurableInterface xmlConfigurable) throws ConfigurationException {
        ConnectionConfigurableInterface connService = (ConnectionConfigurableInterface) xmlConfigurable;

        /**
         * Obtiene me/sl para connService.setServiceAdministrator(sl)
         */
        {
            // Each matching me element triggers one setServiceAdministrator call, in document
            // order, so with several elements the target receives every value in turn.
            List<Element> meAndSL = DomUtils.selectElements(this.getDocument(), "//connection/me-servicesLevel/me");
            for (Element meAndSLElement : meAndSL) {
                String sl = meAndSLElement.valueOf("@sl");
                connService.setServiceAdministrator(sl);
            }
        }

        /**
         * Obtiene deliver y su respectivo mercado
         */
        {
            Hashtable<String, String> deliversByMarket = new Hashtable<String, String>();
            List<Element> delivers = DomUtils.selectElements(this.getDocument(), "//connection/deliversForMarkets/deliver");
            for (Element elem : delivers) {
                String deliver = elem.valueOf("@name");
                String market = elem.valueOf("@market");

                // valueOf returns an empty string for a missing attribute, so such entries are
                // stored under ""; a repeated deliver name keeps the last market.
                deliversByMarket.put(deliver, market);
            }

            connService.setDeliversByMarket(deliversByMarket);
        }

        List<Element> sessions = DomUtils.selectElements(this.getDocument(),
                "//connection/session-quantity/quantity"
        );

        // Every quantity element is applied in order, so the last one decides; a non-numeric or
        // missing value, such as "" or "ten", aborts configuration with a ConfigurationException.
        for (Element elements : sessions) {
            String value = elements.valueOf("@value");

            try {
                connService.setSessionQuantity(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                throw new ConfigurationException("Error intentando parsear SessionQuantity, el dato no es numérico");
            }
        }

    }

    public Element getXMLProperties(ConfigurableInterface configurable) {
        return null;
    }

}
