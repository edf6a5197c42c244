/*
 * Contract for building a dialog from a dom4j element and writing its state back into one.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.exceptions.ApplicationException;

import org.dom4j.Element;

public interface DialogConfigurator {

	void createDialog(Element dialogElement) throws ApplicationException;

	void getDialogData(Element dialogElement);
}
