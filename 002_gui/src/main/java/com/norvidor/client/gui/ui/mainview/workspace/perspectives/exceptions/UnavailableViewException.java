package com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions;

import com.norvidor.client.arch.exceptions.ClientException;

/**
 * Exception thrown when a presentation component is not available, for some reason.
 *
 */
public class UnavailableViewException extends ClientException {
  private static final long serialVersionUID = -5584214198961793786L;
  
  /**
   * Constructor of this class.
   * @param className
   */
  public UnavailableViewException (final String className) {
    // The message is the fixed prefix plus the class name, for example "Unavailable view Foo".
    super ("Unavailable view " + className);
  }

}
