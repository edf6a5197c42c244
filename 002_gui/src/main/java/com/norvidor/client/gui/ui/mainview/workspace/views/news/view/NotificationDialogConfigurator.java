/*
 * Keeps one NotificationDialog in SingletonRegistry and carries its bounds to and from a dom4j
 * element. createDialog reuses the registered dialog or creates and registers one, then applies x,
 * y, width and height when a width attribute is present. getDialogData adds a dialog element with
 * the class name and, if the dialog exists, its current bounds.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.news.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.configurators.DialogConfigurator;

import java.awt.Rectangle;

import org.dom4j.Element;

/**
 * Creates the NotificationDialog singleton with the bounds saved in its "dialog" element, and saves
 * them back.
 */
public class NotificationDialogConfigurator implements DialogConfigurator {

	private static final String DIALOG_ELEMENT = "dialog";
	private static final String CLASSNAME = "classname";
	private static final String X = "x";
	private static final String Y = "y";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";

	@Override
	public void createDialog(Element dialogElement) throws ApplicationException {
		NotificationDialog dialog;
		// Reusing the registered dialog keeps a single instance and so a single NewsEvent
		// subscription.
		if (SingletonRegistry.hasSingleton(NotificationDialog.class)) {
			dialog = SingletonRegistry.getSingleton(NotificationDialog.class);
		}
		else {
			dialog = new NotificationDialog();
			SingletonRegistry.set(NotificationDialog.class, dialog);
		}
		// Only width is checked. If width is present but x is missing, for example, parseInt gets
		// null and throws NumberFormatException, which is reported below.
		if (dialogElement.attribute(WIDTH) != null) {
			try {
				dialog.setBounds(Integer.parseInt(dialogElement.attributeValue(X)),
						Integer.parseInt(dialogElement.attributeValue(Y)),
						Integer.parseInt(dialogElement.attributeValue(WIDTH)),
						Integer.parseInt(dialogElement.attributeValue(HEIGHT)));
			}
			catch (NumberFormatException e) {
				// The dialog is already registered at this point, so it stays in the registry with
				// its packed size.
				throw new ApplicationException("Bad bounds for " + NotificationDialog.class.getSimpleName() + ": "
						+ e.getMessage());
			}
		}
	}

	@Override
	public void getDialogData(Element dialogsElement) {
		Element element = dialogsElement.addElement(DIALOG_ELEMENT);
		element.addAttribute(CLASSNAME, NotificationDialog.class.getName());
		// Without a dialog the element carries only the class name, which createDialog reads as no
		// saved bounds.
		if (SingletonRegistry.hasSingleton(NotificationDialog.class)) {
			Rectangle bounds = SingletonRegistry.getSingleton(NotificationDialog.class).getBounds();
			element.addAttribute(X, String.valueOf(bounds.x));
			element.addAttribute(Y, String.valueOf(bounds.y));
			element.addAttribute(WIDTH, String.valueOf(bounds.width));
			element.addAttribute(HEIGHT, String.valueOf(bounds.height));
		}
	}
}
