package com.norvidor.client.gui.ui.mainview.workspace.perspectives;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.events.internal.PerspectivePanelChangedEvent;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.AbstractView;
import com.norvidor.client.gui.ui.comp.view.DefaultViewImpl;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.gui.ui.exceptions.ViewNotPresentException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.NoSuchSelectedViewException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.helpers.FocusHelper;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.SwingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A perspective is collection of GUI panels that can be layed out in any way. A given perspective MUST have at least
 * one active panel at a time, although it can be set to not be 'visible'. A perspective must remember its panels, even
 * if it is not set to be visible, or the app itself is disabled.
 *
 */

public class Perspective {
	final private static Log log = LogFactory.getLog(Perspective.class);

	/** Presentation components associated with a perspective (a set of views) */
	final private List<View<?, ?>> views;
	/** The name of this perspective (tab title) */
	private String name;
	private String mnemonic;

	private boolean isDefault = false;

	/** The content pane, mostly empty panel, that is the container of other panels. */
	private View<?, ?> basePanel;
	/** Is the perspective visible. */
	private boolean isActivated = false;

	/** @see FocusHelper */
	private final FocusHelper focusMgr;

	/** The last selected view */
	private View<?, ?> selectedView = null;
	private View<?, ?> oldSelectedView = null;
	private int visualizationOrder = 0;

	/**
	 * This field only remember what was the last ProductsView visited. This is to keep track of user selections on
	 * product table list when user switches between views inside a perspective.
	 */
	private ProductsViewImpl lastProductView = null;

	/**
	 * Stores the selection of the products view being left so it can be restored on return. The
	 * last products view's highlight is cleared only when the target is itself a products view.
	 */
	public void saveProductSelection(View<?, ?> oldView, View<?, ?> newView) {
		SwingTools.checkEDT(log);
		// If there was an active view that contains a product list,
		// then get its last selected product id and store it.
		if (oldView instanceof ProductsViewImpl) {
			ProductsViewImpl oldProdView = (ProductsViewImpl) oldView;
			oldProdView.saveLastSelectedProdId();
			lastProductView = oldProdView;
		}
		// Clear any previous visual selection.
		if ((newView instanceof ProductsViewImpl) && (lastProductView != null)) {
			lastProductView.clearVisualSelection();
		}
	}

	/**
	 * This will trigger focus / selection management for the View parameter.
	 *
	 * @param view
	 */
	public void changeToView(View<?, ?> view) {
		SwingTools.checkEDT(log);
		// A null target is ignored.
		if (view == null) {
			return;
		}

		// Change the state of view.
		View<?, ?> oldView = null;
		try {
			// With no current selection, getSelectedView throws and the switch goes ahead without
			// saving a product selection.
			oldView = getSelectedView();
			// Switching to the view that is already selected returns before any product state is
			// touched.
			if (oldView == view) {
				return;
			}
			saveProductSelection(oldView, view);
		} catch (NoSuchSelectedViewException e) {
			// do nothing.
		}
		// The selection change is queued, so selectedView can still hold the old view while the
		// product table code below runs.
		setSelectedView(view);

		// Change the state of Product Table (if applicable)
		if (view instanceof ProductsViewImpl) {
			ProductsViewImpl pView = (ProductsViewImpl) view;
			// Re-applies the product saved when this view was last left. The table's selection
			// model then decides which product is reported as selected.
			if (pView.getLastSelectedProdId() != null) {
				pView.setSelectedProduct(pView.getLastSelectedProdId());
			}
			ListSelectionModel lsm = pView.getProductTable().getSelectionModel();
			if (!lsm.isSelectionEmpty()) {
				pView.updateSelectedProduct(lsm.getMinSelectionIndex());
			} else {
				// An empty table selection clears the selected product.
				try {
					SwingUtils.setSelectProduct(null, pView);
				} catch (ApplicationException e) {

					e.printStackTrace();
				}
			}
			// This is recorded even when no product is selected, so FocusHelper can give focus
			// back to this view.
			getFocusHelper().setLastProductViewFocused(pView, lsm);
		}
	}

	/**
	 * Builds a new Perspective with a given name
	 *
	 * @param pName
	 */
	public Perspective(String pName, int order) { // Constructor
		SwingTools.checkEDT(log);
		name = pName;
		mnemonic = null;
		// Synchronized wrapper: code that iterates over getViews() must hold the list's lock.
		views = Collections.synchronizedList(new ArrayList<View<?, ?>>());
		basePanel = new DefaultViewImpl();
		selectedView = this.basePanel;
		// This goes through addView, which never limits DefaultViewImpl, so the base panel is
		// always the first entry of views. It runs before focusMgr is assigned.
		addView(selectedView);
		// The base panel starts as the selected view, so it gets the selection border.
		addBorderTo(this.basePanel);
		this.basePanel.activate();
		focusMgr = new FocusHelper(this);
		visualizationOrder = order;
	}

	public void setVisualizationOrder(int visualizationOrder) {
		this.visualizationOrder = visualizationOrder;
	}

	/**
	 * Builds new Perspective with name and mnemonic
	 *
	 * @param pName
	 * @param pMnemonic
	 */
	public Perspective(String pName, String pMnemonic, int order) {
		// The full construction runs first, then mnemonic is overwritten from null.
		this(pName, order);
		SwingTools.checkEDT(log);
		mnemonic = pMnemonic;
	}

	/* Get Methods */

	public Integer getVisualizationOrder() {
		return visualizationOrder;
	}

	/**
	 * returns this perspective's name
	 *
	 * @return Name of the perspective
	 */
	public String getName() { // Get Name
		return this.name;
	}

	/**
	 * Sets the perspective name.
	 *
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * sets this perspective as a default perspective
	 */
	public void setAsDefault(boolean value) {
		this.isDefault = value;
	}

	/**
	 * returns if this perspective is default or not
	 *
	 * @return default value of the perspective
	 */
	public boolean isDefault() {
		return this.isDefault;
	}

	/**
	 * This method checks if we can add any given view to this perspective.
	 *
	 * @param className
	 * @return True if possible.
	 * @throws UnavailableViewException
	 */
	public boolean checkForAdding(String className) throws UnavailableViewException {
		SwingTools.checkEDT(log);

		// The default view is exempt from the instance limit.
		if (className.equals(DefaultViewImpl.class.getName())) {
			return true;
		}
		ViewFactory viewFactory = SingletonRegistry.getSingleton(ViewFactory.class);
		int maxInstances = viewFactory.getMaxInstances(className);
		// The count uses exact class names. A maxInstances of 0 blocks the class entirely, and
		// subclasses are counted separately.
		if (getViewCount(className) >= maxInstances) {
			return false;
		}
		return true;
	}

	public int getViewCount(String className) {
		// Matches the exact runtime class name. Unlike getFirstViewOfType, subclasses are not
		// counted.
		long count = getViews().stream().map(view -> view.getClass().getName())
				.filter(currentClassName -> currentClassName.equals(className)).count();
		return (int) count;
	}

	/**
	 * Adds a view to the perspective.
	 *
	 * @param view
	 */
	public void addView(View<?, ?> view) {
		SwingTools.checkEDT(log);
		try {
			// A view over its class limit, or one already present, is dropped without error. The
			// debug line below is logged either way.
			if (checkForAdding(view.getClass().getName())) {
				if (!views.contains(view)) {
					views.add(view);
				}
			}
			log.debug("Perspective " + this.getName() + " adding view: " + view);
		} catch (UnavailableViewException e) {
			log.debug(e);
		}

	}

	/**
	 * Removes a view from this perspective. No action is needed to undo their activation, closing and such. This
	 * action, by itself, leaves the system state and GUI unchanged.
	 *
	 * @param view
	 */
	public void removeView(View<?, ?> view) {
		SwingTools.checkEDT(log);
		views.remove(view);
		// view must be non-null. oldSelectedView is cleared too, so setOldORFirstView falls back
		// to the first remaining view instead of restoring a removed one.
		if (view.equals(this.selectedView)) {
			this.selectedView = null;
		}
		if (view.equals(this.oldSelectedView)) {
			this.oldSelectedView = null;
		}
	}

	/**
	 * Checks if this perspective has the view marked by the key.
	 *
	 * @param viewKey
	 * @return True if so.
	 */
	public boolean hasView(View<?, ?> viewKey) {
		return views.contains(viewKey);
	}

	/**
	 * Resets this perspective by running the removal action of its base panel.
	 */
	public void reset() {
		SwingTools.checkEDT(log);
		getBasePanel().removalAction();
	}

	/**
	 * Disconnects this perspective from the GUI (components set to invisible).
	 */
	public void disconnect() {
		SwingTools.checkEDT(log);
		// The flag changes before the views are disconnected, so code they trigger already sees
		// the perspective as inactive.
		isActivated = false;
		views.forEach(view -> view.disconnect());
	}

	/**
	 * Activates this perspective in the GUI (components are made visible).
	 */
	public void activate() {
		SwingTools.checkEDT(log);
		// The flag is set before the views activate, so code they trigger already sees the
		// perspective as active.
		isActivated = true;
		views.forEach(view -> view.activate());
	}

	/**
	 * returns the basePanel for this perspective. The basePanel is the panel we can see when this perspective is
	 * activated
	 *
	 * @return base panel of the perspective
	 */
	public View<?, ?> getBasePanel() {
		return this.basePanel;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * @return the panels.
	 */
	public Collection<View<?, ?>> getViews() {
		// Returns the live list, not a copy, so changes made through it affect this perspective.
		return views;
	}

	/**
	 * Sets the base panel and publishes a panel change event.
	 *
	 * @param view
	 *            the new base panel
	 */
	public void setBasePanel(View<?, ?> view) {
		SwingTools.checkEDT(log);
		// The new base panel is neither added to views nor given a border. Listeners are notified
		// only after the field is set.
		basePanel = view;
		InternalEventService.getInstance().publish(new PerspectivePanelChangedEvent(this));
	}

	/**
	 * @return the isActivated
	 */
	public boolean isActivated() {
		return isActivated;
	}

	/**
	 * @return the focus helper of this perspective
	 */
	public FocusHelper getFocusHelper() {
		return this.focusMgr;
	}

	public void setOldORFirstView() {
		SwingTools.checkEDT(log);
		log.debug("setOldORFirstView() " + this.getName());
		// Falls back to getFirstView, which returns null while the current selection is still in
		// the list. In that case the queued update clears the selection.
		if (null != this.oldSelectedView) {
			setSelectedView(this.oldSelectedView);
		} else {
			setSelectedView(this.getFirstView());
		}
	}

	/**
	 * @throws NoSuchSelectedViewException
	 */
	public View<?, ?> getSelectedView() throws NoSuchSelectedViewException {
		if (null == selectedView) {
			throw new NoSuchSelectedViewException();
		}
		return this.selectedView;
	}

	public boolean hasViewSelection() {
		return (null != selectedView);
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public void setSelectedView(View<?, ?> view) {
		// The update is handed to SwingTools.invokeLater rather than run here. A null view clears
		// selectedView but leaves its border in place.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (view != null) {
					showViewAsSelected(view);
					view.setFocusOnThisView();
				} else {
					selectedView = null;
				}
			}
		};
		SwingTools.invokeLater(r);
	}

	public boolean showViewAsSelected(View<?, ?> view) {
		SwingTools.checkEDT(log);
		if (null == view) {
			return false;
		}
		// Reselecting the current view changes nothing and returns false.
		if ((null != this.selectedView) && this.selectedView.equals(view)) {
			return false;
		}
		if ((null != this.selectedView) && !this.selectedView.equals(view)) {
			removeBorderFrom(selectedView);
		}
		this.selectedView = view;
		// oldSelectedView ends up equal to the new selection. It keeps that value after the
		// selection is cleared, and setOldORFirstView restores it.
		this.oldSelectedView = this.selectedView;
		addBorderTo(this.selectedView);
		return true;
	}

	/**
	 * @throws NoSuchSelectedViewException
	 */
	public void removeViewSelection() throws NoSuchSelectedViewException {
		SwingTools.checkEDT(log);
		if (null == selectedView) {
			throw new NoSuchSelectedViewException();
		}
		// The border is removed at once, but selectedView is cleared only when the queued update
		// runs.
		removeBorderFrom(this.selectedView);
		setSelectedView(null);
	}

	private void removeBorderFrom(View<?, ?> view) {
		if (view != null) {
			String oldTitle = view.getDialogTitle();
			// The title is kept; only the border style changes.
			view.setTitledBorder(oldTitle, AbstractView.DEFAULT_EMPTY_BORDER);
		}
	}

	private void addBorderTo(View<?, ?> view) {
		String title = view.getDialogTitle();
		// A null title becomes an empty one, so setTitledBorder always receives a string.
		if (title == null)
			title = "";
		view.setTitledBorder(title, AbstractView.LINE_BORDER);
	}

	public void deleteAllViews() {
		SwingTools.checkEDT(log);
		// Works on a copy so removal actions that change views do not disturb the iteration. The
		// list is emptied afterwards in every case.
		Collection<View<?, ?>> auxViews = new ArrayList<View<?, ?>>(views);
		auxViews.forEach(view -> view.removalAction());
		views.clear();
	}

	/**
	 * Get first occurrence of view with a given name.
	 *
	 * @param name
	 * @return the matching view
	 * @throws ViewNotPresentException
	 */
	public View<?, ?> getView(String name) throws ViewNotPresentException {
		// Returns the earliest match in insertion order. A view whose name is null makes the
		// equals call throw.
		View<?, ?> candidate = views.stream().filter(view -> view.getViewName().equals(name)).findFirst().orElse(null);
		if (candidate == null) {
			throw new ViewNotPresentException(
					"View '" + name + "' not found in perspective '" + this.name + "'");
		}
		return candidate;
	}

	/**
	 * Get first view available that is of the class defined in parameter.
	 * 
	 * @param <T>
	 * @param type
	 * @return the first matching view, or null if there is none
	 */
	public <T extends View<?, ?>> T getFirstViewOfType(Class<T> type) {
		// The unchecked cast is covered by the isAssignableFrom filter, which also accepts
		// subclasses.
		return (T) views.stream().filter(view -> type.isAssignableFrom(view.getClass())).findFirst()
				.orElse(null);
	}

	public boolean isAllowedToAdd(View<?, ?> view) throws UnavailableViewException {
		String className = view.getClass().getName();
		return checkForAdding(className);
	}

	/**
	 * @return the mnemonic
	 */
	public String getMnemonic() {
		return mnemonic;
	}

	/**
	 * Returns the first view in views collection, or null if the selected view is still present or there are no
	 * views.
	 * 
	 * @return the first view, or null
	 */
	public View<?, ?> getFirstView() {
		// Returns null while the selection is still valid. Callers get a fallback only after the
		// selected view has been removed or was never set.
		if (((selectedView != null) && getViews().contains(selectedView)) || (getViews().size() == 0)) {
			return null;
		} else {
			return this.getViews().iterator().next();
		}
	}
}
