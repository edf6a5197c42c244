package com.norvidor.client.gui.ui.arch.interfaces;

import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.arch.exceptions.ApplicationException;

import java.util.List;

/**
 * Extends Subscriber so that subscribeEvents can register the model itself as the event receiver.
 */
public interface ManageableModel<V extends View<?,?>> extends Subscriber {

	/**
	 * Subscribe a model to its events
	 */
	public void subscribeEvents();

	/**
	 * Unsubscribe all events for the model.
	 */
	public void unSubscribeEvents();

	/**
	 * Adds a panel to the Perspective.
	 *
	 * @param panelToAdd panel to be added
	 * @throws ApplicationException exception
	 */
	public void addView(V panelToAdd) throws ApplicationException;

	/**
	 * Counterpart of addView. Implementations may look the view up by its owning perspective
	 * rather than the selected one.
	 */
	public void removeView(V panelToRemove) throws ApplicationException;

	public List<V> getViews();

	public void askForInitialData();

	public void clearInitialData();

	public void clearHandlers();

	public void initHandlers();
}
