/*
 * Fills a ViewFactory with one PanelInformation for each panel element under AvailablePanels in
 * the view document. For each panel, it first checks by reflection that the named class implements
 * the named interface. It then copies the remaining attributes into the PanelInformation and adds
 * it to the factory. The first panel that fails the check stops configuration with a
 * ConfigurationException; panels already added stay in the factory.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ImplementationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.configuration.configurators.Configurator;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.comp.view.PanelInformation;
import com.norvidor.client.gui.ui.comp.view.ShowInType;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.util.DomUtils;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Populates a ViewFactory with panel informations
 */
public class ViewFactoryConfigurator extends Configurator {

	/**
	 * 
	 * @param viewDocument
	 */
	public ViewFactoryConfigurator(Document viewDocument) {
		super(viewDocument);
	}

	@Override
	public void configure(ConfigurableInterface configurable) throws ConfigurationException {
		String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName();
		ViewFactory viewFactory = (ViewFactory) configurable;
		// The descendant XPath matches panel elements under any AvailablePanels element in the
		// document, and they are processed in document order.
		List<Element> perspectives = DomUtils.selectElements(getDocument(), "//AvailablePanels/panel");
		for (Element panelElement : perspectives) {
			PanelInformation panelInfo = new PanelInformation();
			String className = panelElement.attributeValue("classname");
			String implemented = panelElement.attributeValue("implements");
			try {
				// Runs before any field is set, so a panel whose class check fails is never added.
				checkInterface(className, implemented);

				panelInfo.setClassName(className);
				panelInfo.setImplementedInterface(implemented);
				panelInfo.setId(panelElement.attributeValue("id"));
				panelInfo.setPanelName(panelElement.attributeValue("name"));
				panelInfo.setMaxInstances(panelElement.attributeValue("maxInstances"));
				// Icon attributes hold paths relative to the application icons directory, which is
				// prefixed here.
				panelInfo.setNormalImageIcon(imgLocation + panelElement.attributeValue("imageIcon"));
				panelInfo.setPressedImageIcon(imgLocation + panelElement.attributeValue("pressedImageIcon"));
				panelInfo.setToolTipText(panelElement.attributeValue("tooltiptext"));
				panelInfo.setOrder(panelElement.attributeValue("toolbar_order"));
				panelInfo.setMenuOrder(panelElement.attributeValue("menu_order"));
				panelInfo.setCategory(panelElement.attributeValue("category"));
				// The showIn value must be the exact name of a ShowInType constant, because
				// Enum.valueOf matches names exactly.
				panelInfo.setShowIn(ShowInType.valueOf(panelElement.attributeValue("showIn")));

				// mnemonic
				String mnemonicStr = panelElement.attributeValue("mnemonic");
				// Only the first character is used; a missing or empty attribute leaves the
				// mnemonic unset.
				if (mnemonicStr != null && !mnemonicStr.isEmpty()) {
					char mnemonic = mnemonicStr.charAt(0);
					panelInfo.setMnemonic(mnemonic);
				}
				
				// accelerator
				String acceleratorStr = panelElement.attributeValue("accelerator");
				if (acceleratorStr != null && !acceleratorStr.isEmpty()) {
					char accelerator = acceleratorStr.charAt(0);
					panelInfo.setAccelerator(accelerator);
				}
				viewFactory.addPanelViewInfo(panelInfo);
			} catch (ApplicationException e) {
				// Wraps the failure so that configure reports it through its declared
				// ConfigurationException.
				throw new ConfigurationException(e);
			}
		}
	}

	/**
	 * Checks that the panel class implements the given interface.
	 * @param panelClassName
	 * @param implementedClassName
	 * @throws ApplicationException if a class is not found or the panel does not implement the interface
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void checkInterface(String panelClassName, String implementedClassName) throws ApplicationException {
		// Loads both classes with Class.forName, which also initializes them, and requires the
		// interface to be assignable from the panel class. An unknown class name becomes an
		// ApplicationException; a class that does not implement the interface raises
		// ImplementationException.
		try {
			Class<?> interfaceClass = Class.forName(implementedClassName);
			Class<?> panelClass = Class.forName(panelClassName);
			if (!interfaceClass.isAssignableFrom(panelClass)) {
				throw new ImplementationException((Class) panelClass, (Class) interfaceClass);
			}
		} catch (ClassNotFoundException e) {
			throw new ApplicationException(e);
		}

	}

	@Override
	public Element getXMLProperties(ConfigurableInterface configurable) {
		// Returns null; the panel list is read from the view document but never written back
		// through this method.
		return null;

	}

}
