/*
 * Connects the context service to the Application section of the Excel configuration document and,
 * when saving, returns that section's element to be written.
 */
package com.norvidor.client.configuration.configurators;

import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.services.context.interfaces.ContextService;

import org.dom4j.Document;
import org.dom4j.Element;

public class ContextServiceConfigurator extends Configurator {
    private final static String ERROR_EN_EL_ARCHIVO_DE_CONFIGURACION_DE_EXCEL = "Error en el archivo de configuración de Excel";
    private static final String APPLICATION_DESCENDANT = "//Application/descendant::*";

    public ContextServiceConfigurator(Document document) {
        super(document);
    }

    public void configure(ConfigurableInterface configurable) throws ConfigurationException {
        ContextService ctxService = (ContextService) configurable;
        // Takes the first descendant element of Application; if Application has no child elements,
        // configuration fails.
        Element element = (Element) this.getDocument().selectSingleNode(APPLICATION_DESCENDANT);
        if (element == null) {
            throw new ConfigurationException(ERROR_EN_EL_ARCHIVO_DE_CONFIGURACION_DE_EXCEL);
        }
        ctxService.setDocument(element);
    }

    public Element getXMLProperties(ConfigurableInterface configurable) {
        ContextService ctxService = (ContextService) configurable;
        // If the service still holds the element set in configure, its parent is the Application
        // element, so the saved XML covers the whole section.
        return ctxService.getDocument().getParent();
    }
}
