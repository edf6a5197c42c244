package com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions;

import com.norvidor.client.arch.exceptions.ApplicationException;

/**
 * Thrown when a perspective has no selected view.
 *
 */
public class NoSuchSelectedViewException extends ApplicationException {
  /**
   * Thrown by Perspective whenever selectedView is null; it carries no message.
   */
  private static final long serialVersionUID = 4583827404354080312L;
}
