/*
 * Restores and saves the account selection view's settings in a dom4j view element. On load it
 * applies the shared font and row-height offsets, passes the saved "account" attribute to the view
 * as its initial account, and registers the view with the shared XMLViewConfigurator. On save it
 * writes the controller's last selected account name back into that same attribute, so the two
 * methods round-trip.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.accounts.view.AccountSelectionViewImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

class  AccountSelectionViewConfigurator extends DefaultViewConfigurator implements ViewConfigurableInterface {

	private static final Log log = LogFactory.getLog(AccountSelectionViewConfigurator.class);

	
	AccountSelectionViewConfigurator(XMLViewConfigurator configurator) {
		super(configurator);
	}

	@Override
	public ComponentInterface createView(Element element,
			ComponentInterface baseView) throws ApplicationException,
			UnavailableViewException {
		log.info("createView()");
		AccountSelectionViewImpl accountSelectionView = (AccountSelectionViewImpl)baseView;
		// The base class returns the same component it was given, after applying the font and
		// row-height offsets.
		accountSelectionView = (AccountSelectionViewImpl) super.createView(element, baseView);
		
		// dom4j returns null when the attribute is absent, so an element saved without an account
		// passes null here.
		final String accountName = element.attributeValue("account");
		
		accountSelectionView.setInitialAccount(accountName);
		
		
		configurator.addCreatedView(baseView);
		return baseView;
	}

	@Override
	public Element getViewData(ComponentInterface component, Element baseElement) {
		AccountSelectionViewImpl accountSelectionView = (AccountSelectionViewImpl)component;
		
		Element viewElement = super.getViewData(component, baseElement);
		final Account selectedAccount = accountSelectionView.getController().getLastSelectedAccount();
		if (selectedAccount != null) {
			// Names that are empty or only whitespace are not written, so the next load finds no
			// attribute.
			if (selectedAccount.getName().trim().length() != 0) {
				viewElement.addAttribute("account", selectedAccount.getName());
			}
		}
		
		baseElement.add(viewElement);
		return baseElement;
	}
	
	
}
