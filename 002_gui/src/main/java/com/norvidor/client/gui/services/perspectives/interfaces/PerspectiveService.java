package com.norvidor.client.gui.services.perspectives.interfaces;

import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.configuration.configurators.interfaces.ConfigurableInterface;
import com.norvidor.client.gui.ui.exceptions.PerspectiveNotActiveException;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.util.Collection;

/**
 * Also a ConfigurableInterface, so perspectives can be set up from configuration as well as
 * created at runtime.
 */
public interface PerspectiveService extends Service, ConfigurableInterface {

	final public static String SERVICE_NAME = "PerspectiveService";

	/**
	 * The order number positions the perspective within its parent workspace.
	 */
	Perspective createPerspective(String perspName, String mnemonic, int orderNumber);

	void addPerspectiveToWindow(Perspective perspective, String perspectiveName, boolean detached);

	void disableAllPerspectives();

	/**
	 * Overload taking only a name, with no mnemonic or order number.
	 */
	Perspective createPerspective(String perspName);

	/**
	 * Removes a perspective from the tabs pane.
	 * 
	 * @param perspectiveName
	 */
	void removePerspective(String perspectiveName);

	/**
	 * Check with this before getPerspectiveByName, which throws when the name is unknown.
	 */
	boolean hasPerspective(String perspectiveName);

	/**
	 * Activates a Perspective in the center.
	 * 
	 * @param perspectiveName
	 * @throws PerspectiveNotActiveException
	 */
	void openPerspective(String perspectiveName) throws PerspectiveNotActiveException;

	/**
	 * Closes a Perspective.
	 * 
	 * @param perspectiveName
	 * @throws PerspectiveNotActiveException
	 */
	void closePerspective(String perspectiveName) throws PerspectiveNotActiveException;

	/**
	 * Detach a Perspective.
	 * 
	 * @param perspectiveName
	 * @throws PerspectiveNotActiveException
	 */
	void detachPerspective(String perspectiveName) throws PerspectiveNotActiveException;
	
	/**
	 * Attach a perspective.
	 * 
	 * @param perspectiveName
	 * @throws PerspectiveNotActiveException
	 */
	void attachPerspective(String perspectiveName) throws PerspectiveNotActiveException;

	/**
	 * Recovers a Perspective specified by a name. If the perspective is not
	 * registered or do not exists an exception will be thrown.
	 * 
	 * @param perspectiveName
	 * @return the perspective requested
	 * @throws PerspectiveNotActiveException
	 */
	Perspective getPerspectiveByName(String perspectiveName) throws PerspectiveNotActiveException;

	/**
	 * Returns all the perspectives registered in the security tabs pane.
	 * 
	 * @return all the perspectives
	 */
	Collection<Perspective> getPerspectives();

	/**
	 * Passivating and activating can throw PerspectiveNotActiveException when the targeted
	 * perspective is not active.
	 */
	void passivate() throws PerspectiveNotActiveException;

	void activate() throws PerspectiveNotActiveException;

	/**
	 * Clean all the perspectives from the perspective service.
	 */
	void clearPerspectives();

}
