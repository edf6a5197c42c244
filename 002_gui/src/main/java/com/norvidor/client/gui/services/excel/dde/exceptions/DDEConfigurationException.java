/*
 * Service exception signalling a DDE configuration problem; it only declares a serialization id.
 */
package com.norvidor.client.gui.services.excel.dde.exceptions;

import com.norvidor.client.arch.exceptions.ServiceException;

public class DDEConfigurationException extends ServiceException {
	private static final long serialVersionUID = -4505820100203608346L;

}
