package com.norvidor.client.gui.services.perspectives.interfaces;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.GenericObserver;
import com.norvidor.client.arch.exceptions.ProductNotSelectedException;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ProductsView;

import javax.swing.ListSelectionModel;

/**
 * Tracks focus and selection separately for each perspective. Most per-perspective calls throw
 * PerspectiveNotActiveException when the perspective is not active.
 */
public interface FocusService extends Service {

	final public static String SERVICE_NAME = "FocusService";

	/**
	 * Sets the selected product id in the specified perspective.
	 * 
	 * @param productID
	 * @param perspective
	 * @throws PerspectiveNotActiveException
	 */
	void setSelectedProduct(String productID, Perspective perspective)
			throws PerspectiveNotActiveException;

	/**
	 * Returns the selected product id in the specified perspective.
	 * 
	 * @param perspective
	 * @return
	 * @throws ProductNotSelectedException
	 * @throws PerspectiveNotActiveException
	 */
	String getSelectedProductID(Perspective perspective) throws ProductNotSelectedException,
			PerspectiveNotActiveException;

	/**
	 * Gets notified when element specified changes to the specified perspective.
	 */
	void addFocusObserver(GenericObserver observer, View<?, ?> viewSelected);

	/**
	 * Gets notified when a view in the specified perspective changes.
	 */
	void addFocusObserver(GenericObserver observer, Perspective perspectiveSelected);

	/**
	 * Counterpart of the view-based addFocusObserver.
	 */
	void removeFocusObserver(GenericObserver observer, View<?, ?> viewSelected);

	/**
	 * Counterpart of the perspective-based addFocusObserver.
	 */
	void removeFocusObserver(GenericObserver observer, Perspective perspectiveSelected);

	/**
	 * Sets the last product view focused in the perspective specified.
	 * 
	 * @param productsView
	 * @param selectionModel
	 * @param perspective
	 * @throws PerspectiveNotActiveException
	 */
	void setLastProductViewFocused(ProductsView productsView, ListSelectionModel selectionModel,
			Perspective perspective) throws PerspectiveNotActiveException;

	/**
	 * Gets the last product view focused in the perspective specified.
	 * 
	 * @param perspective
	 * @return
	 * @throws PerspectiveNotActiveException
	 */
	ProductsView getLastProductViewFocusedIn(Perspective perspective)
			throws PerspectiveNotActiveException;

	/**
	 * Sees if the perspective specified has a selected product.
	 * 
	 * @param perspectiveSelected
	 * @return
	 * @throws PerspectiveNotActiveException
	 */
	boolean hasSelectedProduct(Perspective perspectiveSelected)
			throws PerspectiveNotActiveException;

	/**
	 * Set as the selected account for the perspective received.
	 */
	void setSelectedAccount(Account selectedAccount, Perspective perspective);

	/**
	 * Returns the selected account for the perspective received.
	 * 
	 * @param perspectiveSelected
	 * @return
	 */
	Account getSelectedAccount(Perspective perspectiveSelected);

	/**
	 * Unlike getSelectedPerspective, this declares no exception when nothing is selected.
	 */
	View<?, ?> getSelectedView();

	void setSelectedPerspective(String perspectiveName);

	/**
	 * Throws PerspectiveNotActiveException when no perspective is active, so callers must handle
	 * that case.
	 */
	Perspective getSelectedPerspective() throws PerspectiveNotActiveException;

	Perspective getOwner(View<?, ?> view);

}
