/*
 * Contract that every workspace view fulfils, joining removal, activation, component sizing and
 * filtering through its super-interfaces. A view is typed by its controller and its model.
 * DefaultModel adds and removes views through the perspective service. CloseViewAction calls
 * close, and the two divide actions call divide with a JSplitPane orientation constant. Other
 * getters expose the owning perspective, parent frame, popup menu and parent panel.
 */
package com.norvidor.client.gui.ui.arch.interfaces;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.state.AbstractStatus;
import com.norvidor.client.gui.ui.comp.view.ActivableComponent;
import com.norvidor.client.gui.ui.comp.view.PanelOperations;
import com.norvidor.client.gui.ui.filters.Filterable;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.awt.Frame;

import javax.swing.JPopupMenu;
import javax.swing.border.Border;

/**
 * C and M tie a view to its controller and model types; ManageableModel is in turn bounded by
 * View, so the two generic types refer to each other.
 */
public interface View<C extends DefaultViewController, M extends ManageableModel> extends Removable,
		ActivableComponent, ComponentInterface, Filterable {

	void setTitledBorder(String title, Border border);

	String getDialogTitle();

	void setTitle(String title);

	void combinePanel();

	/**
	 * @param orientation for the divisor
	 */
	void divide(int orientation);

	/**
	 * Triggered by CloseViewAction, whose actionPerformed does nothing but call this method.
	 */
	void close();

	void activate();

	void disconnect();

	M getModel();

	C getController();

	void setStatus(AbstractStatus st);

	void decreaseFontSize();

	void increaseFontSize();

	int getFontSizeOffset();

	void setFontSizeOffset(int offSet);

	void setTableRowHeightOffset(int offset);

	int getTableRowHeightOffset();

	void setFocusOnThisView();

	PanelOperations getParentPanel();

	JPopupMenu getPopup();

	void reloadData();

	boolean hasActiveDependentServices();

	/**
	 * This is the only member here declared to throw ApplicationException, so callers must handle
	 * it.
	 */
	void updateFontAndRowHeight() throws ApplicationException;

	String getViewName();

	void setViewName(String name);

	/**
	 * This method gets the parent frame.
	 * 
	 * @return the parent frame.
	 */
	Frame getParentFrame();

	/**
	 * Return the Perspective that owned the opened panel.
	 * 
	 * @return the owner Perspective.
	 */
	Perspective getOwner();

	void applyBoldFont();
}
