/*
 * Exception type derived from ClientException that adds nothing beyond a fixed serialization id.
 */
package com.norvidor.client.gui.services.excel.outside.exceptions;

import com.norvidor.client.arch.exceptions.ClientException;

public class UnformattableDataException extends ClientException{

	private static final long serialVersionUID = 6985954051127707844L;

}
