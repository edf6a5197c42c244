/*
 * Re-checks a products view's selected account when the configured service becomes ready. If the
 * view's model is a ProductsModel with a selected account, the handler looks up that account
 * through UserAccountsManager. Any exception from the lookup counts as the account being gone: it
 * is logged, the selection is cleared, and the view's title is recomputed. Events for other
 * services, views with other models, and views with no selected account are ignored.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.accounts.model.handler;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.events.ServiceReadyEvent;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service available handler that, once the service is ready, checks that the
 * account selected in a products view still exists and clears it otherwise.
 * 
 */
public class AccountServiceAvailableHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(AccountServiceAvailableHandler.class);

	private View<?, ?> view;
	private Class<? extends Service> serviceClass;

	public AccountServiceAvailableHandler(View<?, ?> view,
			Class<? extends Service> serviceClass) {
		this.view = view;
		this.serviceClass = serviceClass;
	}

	@Override
	public void processEvent(GenericEvent ev) throws Exception {
		// The handler must be registered only for ServiceReadyEvent, or this cast throws.
		final ServiceReadyEvent serviceReadyEvent = (ServiceReadyEvent) ev;
		// Class objects are compared by identity, so only the exact class given to the constructor
		// matches.
		if (serviceReadyEvent.getServiceClass() == serviceClass) {
			if (view.getModel() instanceof ProductsModel) {
				ProductsModel productsModel = (ProductsModel) view.getModel();
				if (productsModel.getSelectedAccount() != null) {
					// getService lies outside the try block, so its failures propagate out of
					// processEvent.
					UserAccountsManager accountService = ServiceManager.getInstance()
							.getService(UserAccountsManager.class);
					try {
						// The returned account is discarded, because the call serves only as an
						// existence check.
						accountService.getAccountByID(productsModel.getSelectedAccount());
					} catch (Exception e) {
						log.error("", e);
						productsModel.setSelectedAccount(null);
						// The title refresh casts the view to ProductsViewImpl, so it works only
						// with that implementation.
						SwingTools.invokeLater(() -> ((ProductsViewImpl)view).compoundTitle());
					}
				}
			}
		}

	}// processEvent

}// AccountServiceAvailableHandler
