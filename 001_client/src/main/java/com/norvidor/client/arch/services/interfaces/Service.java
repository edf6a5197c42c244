package com.norvidor.client.arch.services.interfaces;

import com.norvidor.client.arch.exceptions.ServiceException;

/**
 * The <code>Service</code> interface is to be implemented by any class that wishes to be managed
 * by the {@link com.norvidor.client.arch.services.manager.ServiceManager}.
 */
public interface Service {

	/**
	 * ServiceManager calls start right after creating the instance, before recording it as
	 * started.
	 */
	public abstract void start() throws ServiceException;

	public abstract void stop() throws ServiceException;

	public abstract void setReady() throws ServiceException;
}
