/*
 * Checked exception with no state of its own, so callers can tell it apart only by type.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.orderbook.exceptions;

public class NoSuchBuilderException extends Exception {

}
