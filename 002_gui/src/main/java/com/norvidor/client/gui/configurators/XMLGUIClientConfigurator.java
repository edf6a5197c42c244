/*
 * Loads the GUI client's configuration documents and registers a configurator for each service
 * class that depends on them. Perspectives, user views, the Excel context, filter templates and
 * portfolios each come from their own file and location. Reload, save and delete methods let these
 * configurations change while the client runs, and every call for perspectives takes its file name
 * from the PerspectiveConfigResolver singleton. Filter templates and portfolios are optional: when
 * they cannot be loaded, an empty document with just a root element is used.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.filters.config.TemplateLibrary;
import com.norvidor.client.arch.portfolio.PortfolioLibrary;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.configurators.ContextServiceConfigurator;
import com.norvidor.client.configuration.configurators.XMLClientConfiguratorBase;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.services.perspectives.interfaces.PerspectiveService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.services.context.interfaces.ContextService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * XML GUI client configurator.
 */
public class XMLGUIClientConfigurator extends XMLClientConfiguratorBase {
    private final static Log log = LogFactory.getLog(XMLGUIClientConfigurator.class);

	@Override
	protected void loadSpecificConfigurators() throws ConfigurationException {
		// Any of the first three reads that fails propagates its ConfigurationException out of
		// this method.
		Document perspectivesDocument = getDocument(SingletonRegistry.getSingleton(PerspectiveConfigResolver.class).getPerspectiveConfigFileName(),
				ConfigLocation.REMOTE_OR_USER_LOCATION);
		Document viewDocument = getDocument("userview_config.xml", ConfigLocation.JAR_LOCATION);
		Document excelDocument = getDocument("excel_config.xml", ConfigLocation.USER_LOCATION);
		// These two reads never throw; they return a new empty document when the file is
		// unavailable.
		Document filterTemplatesDocument = getFilterTemplatesDocument();
		Document portfoliosDocument = getPortfoliosDocument();

		register(ContextService.class, new ContextServiceConfigurator(excelDocument));
		register(PerspectiveService.class, new PerspectiveServiceConfigurator(perspectivesDocument));
		register(ViewFactory.class, new ViewFactoryConfigurator(viewDocument));
		register(TemplateLibrary.class, new TemplateLibraryConfigurator(filterTemplatesDocument));
		register(PortfolioLibrary.class, new PortfolioLibraryConfigurator(portfoliosDocument));
	}

	/**
	 * Returns the templates document, or a new document with an empty templates root when loading
	 * throws ConfigurationException or returns null.
	 */
	private Document getFilterTemplatesDocument() {
		Document document = null;
		try {
			document = getDocument("filter_templates.xml", ConfigLocation.REMOTE_OR_USER_LOCATION);
		} catch (ConfigurationException e) {
			log.info("filter_templates.xml found neither on the server nor locally, will generate an empty template file.");
		}
		if (document == null) {
			document = DocumentHelper.createDocument();
			document.addElement("templates");
		}
		return document;
	}

	/**
	 * Does the same for portfolios, with a portfolios root element.
	 */
	private Document getPortfoliosDocument() {
		Document document = null;
		try {
			document = getDocument("portfolios.xml", ConfigLocation.REMOTE_OR_USER_LOCATION);
		} catch (ConfigurationException e) {
			log.info("portfolios.xml found neither on the server nor locally, will generate an empty template file.");
		}
		if (document == null) {
			document = DocumentHelper.createDocument();
			document.addElement("portfolios");
		}
		return document;
	}

	/**
	 * Reads the perspective file again and registers a new configurator built from it for
	 * PerspectiveService.
	 */
	public void reloadPerspectiveConfig() throws ConfigurationException {
		Document perspectivesDocument = getDocument(SingletonRegistry.getSingleton(PerspectiveConfigResolver.class)
																				  .getPerspectiveConfigFileName(), 
				ConfigLocation.REMOTE_OR_USER_LOCATION);
		register(PerspectiveService.class, new PerspectiveServiceConfigurator(perspectivesDocument));		
	}

	/**
	 * Deletes the file that the resolver names now, which is also the file that save and reload
	 * use.
	 */
	public void deletePerspectiveConfig() throws ConfigurationException {
		String filename = SingletonRegistry.getSingleton(PerspectiveConfigResolver.class)
															   .getPerspectiveConfigFileName();
		getConfigMgr().deleteConfiguration(filename);
	}

	public void savePerspectivesConfig() throws ConfigurationException {
		// Saves the PerspectiveService configuration under the PerspectiveManager class name to
		// the resolver's file.
		saveConfig(PerspectiveService.class, PerspectiveManager.class.getSimpleName(), 
				SingletonRegistry.getSingleton(PerspectiveConfigResolver.class)
														.getPerspectiveConfigFileName());
	}

	public void saveFilterTemplates() throws ConfigurationException {
		// Saves to the same file name that getFilterTemplatesDocument loads.
		saveConfig(TemplateLibrary.class, TemplateLibrary.class.getSimpleName(), "filter_templates.xml");
	}

	public void savePorfolios() throws ConfigurationException {
		saveConfig(PortfolioLibrary.class, PortfolioLibrary.class.getSimpleName(), "portfolios.xml");
	}

	public void deleteFilterTemplates() throws ConfigurationException {
		getConfigMgr().deleteConfiguration("filter_templates.xml");
	}
}
