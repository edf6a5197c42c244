/*
 * Base model for views that routes adding and removing views through the PerspectiveManager
 * service and listens for look-and-feel theme changes. addView places the view in the currently
 * selected perspective, while removeView asks the service which perspective owns the view. Service
 * and perspective failures surface as ApplicationException. subscribeEvents must run before inform
 * can receive theme events, and unSubscribeEvents undoes that registration. The remaining hooks
 * are empty here.
 */
package com.norvidor.client.gui.ui.arch.model;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.LookAndFeelThemeChangedEvent;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.util.List;

public class DefaultModel<V extends View<?,?>> implements ManageableModel<V> {

	@Override
	public void addView(V panelToAdd) throws ApplicationException {
		// get the selected perspective and add the panel
		try {

			final FocusService fService = ServiceManager.getInstance().getService(
					PerspectiveManager.class);
			// A PerspectiveNotActiveException from this lookup is caught below and rethrown as
			// ApplicationException.
			fService.getSelectedPerspective().addView(panelToAdd);
		}
		catch (PerspectiveNotActiveException e) {
			// Only the message is carried over; the original exception and its stack trace are not
			// attached.
			throw new ApplicationException(e.getMessage());
		}
		catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	@Override
	public void removeView(V panelToRemove) throws ApplicationException {
		// remove the panel from the perspective that owns it
		try {
			final FocusService focusService = ServiceManager.getInstance().getService(
					PerspectiveManager.class);
			// Looks up the owner instead of the selected perspective, so a view can be removed
			// while another perspective is shown.
			final Perspective perspective = focusService.getOwner(panelToRemove);
			// A view with no owning perspective is skipped without any error.
			if (perspective != null) {
				perspective.removeView(panelToRemove);
			}
		}
		catch (ServiceException e) {
			throw new ApplicationException(e.getMessage());
		}
	}

	@Override
	public List<V> getViews() {
		// Holds no view list of its own and returns null, so callers must check the result before
		// using it.
		return null;
	}

	@Override
	public void askForInitialData() {
		// To be implemented by subclasses if required.
	}

	@Override
	public void clearInitialData() {
		// To be implemented by subclasses if required.
	}

	@Override
	public void clearHandlers() {
		// To be implemented by subclasses if required.
	}

	@Override
	public void initHandlers() {
		// To be implemented by subclasses if required.
	}

	@Override
	public void subscribeEvents() {
		try {
			// Registers this model for theme-change events; an InvalidEventTypeException is
			// swallowed, so the caller gets no signal of it.
			InternalEventService.getInstance().subscribe(LookAndFeelThemeChangedEvent.class, this);
		}
		catch (InvalidEventTypeException e) {
			// ignored
		}

	}

	@Override
	public void unSubscribeEvents() {
		try {
			InternalEventService.getInstance().unsubscribe(LookAndFeelThemeChangedEvent.class, this);
		}
		catch (InvalidEventTypeException e) {
			// ignored
		}
	}

	/**
	 * Only LookAndFeelThemeChangedEvent is acted on, and any other event passes through unused.
	 */
	public void inform(GenericEvent e) {
		if (e instanceof LookAndFeelThemeChangedEvent) {
			final LookAndFeelThemeChangedEvent themeEvent = (LookAndFeelThemeChangedEvent) e;
			final PlasticXPLookAndFeel lookAndFeel = themeEvent.getNewLookAndFeel();
			// Hands the new look and feel to the overridable hook below.
			updateLookAndFeel(lookAndFeel);
		}

	}
	
	/**
	 * Empty hook; subclasses can override it to restyle their content when the theme changes.
	 */
	public void updateLookAndFeel(PlasticXPLookAndFeel lookAndFeel){
		
	}

}
