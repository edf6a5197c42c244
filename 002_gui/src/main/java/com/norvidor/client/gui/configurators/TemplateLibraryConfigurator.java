/*
 * Loads and saves filter templates grouped by view class. `configure` takes every category element
 * anywhere in the document and resolves its name as a view class. It fetches that class's filter
 * property metadata through a static `getMetadata` method by reflection, and stores each
 * filterList child in the `TemplateLibrary` under its template name and the class name.
 * `getXMLProperties` writes the library back as a templates element of category elements holding
 * named filterList elements, the same shape `configure` reads.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.filters.FilterPersister;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.filters.config.TemplateLibrary;
import com.norvidor.client.configuration.configurators.Configurator;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.util.DomUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TemplateLibraryConfigurator extends Configurator {

    private static final Log log = LogFactory.getLog(TemplateLibraryConfigurator.class);

    public TemplateLibraryConfigurator(Document genericDocument) {
        super(genericDocument);
    }

    public void configure(final ConfigurableInterface xmlConfigurable) throws ConfigurationException {
        log.debug("Configuring templates library..");

        // The configurable must be a `TemplateLibrary`; the cast fails otherwise.
        TemplateLibrary lib = (TemplateLibrary) xmlConfigurable;
        //First level elements are categories.
        List<Element> viewTypeElements = DomUtils.selectElements(getDocument(), "//category");
        for (Element viewTypeElement : viewTypeElements) {
            String viewClassName = viewTypeElement.attributeValue("name");
            Class<? extends View<?, ?>>  viewClass = getViewClass(viewClassName);
            // A category whose name cannot be loaded as a class is logged and skipped whole, so
            // none of its templates reach the library.
            if (viewClass == null) {
                log.error("View class not found, its templates are skipped: " + viewClassName);
                continue;
            }

            // Metadata can be null when the reflective call fails, and it is still passed on to
            // `FilterPersister.fromXML`.
            PropertyMetadata metadata = getMetadata(viewClass);

            Iterator<Element> filterListIterator = viewTypeElement.elementIterator("filterList");
            while (filterListIterator.hasNext()) {
                Element filterListElement = filterListIterator.next();
                String templateName = filterListElement.attributeValue("name");

                FilterList filterList = FilterPersister.fromXML(filterListElement, metadata);

                lib.store(filterList, templateName, viewClassName);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends View<?, ?>>  getViewClass(String typeName) {
        try {
            return (Class<? extends View<?, ?>>) Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Looks up a public method named `getMetadata` with no parameters and invokes it with a null
     * target, which works for a static method. Each of the listed reflection exceptions, including
     * any exception thrown inside `getMetadata`, is logged and gives null.
     */
    private PropertyMetadata getMetadata(Class<? extends View<?, ?>> viewClass) {
        PropertyMetadata meta = null;
        try {
            Method getFilterMetadataFactory = viewClass.getMethod("getMetadata");
            meta = (PropertyMetadata) getFilterMetadataFactory.invoke(null);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            log.error("", e);
        }

        return meta;
    }

    /**
     * Builds a detached element tree instead of writing into the configurator's document.
     */
    public Element getXMLProperties(final ConfigurableInterface configurable) {
        TemplateLibrary lib = (TemplateLibrary) configurable;

        Element templatesElement = DocumentHelper.createElement("templates");

        for (String category : lib.getCategories()) {
            Element categoryElement = DocumentHelper.createElement("category");
            // The category name is written exactly as stored. Because `configure` stores templates
            // under the view class name, reading this back resolves the same class.
            categoryElement.addAttribute("name", category);
            templatesElement.add(categoryElement);

            Map<String, FilterList> templates = lib.getCategory(category);
            for (String templateName : templates.keySet()) {
                FilterList filterList = templates.get(templateName);
                Element filterListElement = FilterPersister.toXML(filterList);
                filterListElement.addAttribute("name", templateName);

                categoryElement.add(filterListElement);
            }
        }

        return templatesElement;
    }
}
