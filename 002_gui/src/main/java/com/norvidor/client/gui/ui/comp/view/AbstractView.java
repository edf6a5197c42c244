/*
 * Abstract Swing panel that serves as the base for views typed by a controller and a model. It
 * keeps a title shown in a titled border, a view name that doubles as its string form, and a
 * status object. Activation and disconnection are handed to that status object, which can be
 * swapped with setStatus. Divide, combine and close requests go to the parent panel, which must
 * implement PanelOperations. Before the popup menu is returned, the Plastic XP look and feel is
 * reapplied with the main window's theme.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.arch.state.AbstractStatus;
import com.norvidor.client.gui.ui.arch.state.DisconnectedState;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractView <C extends DefaultViewController, M extends ManageableModel>  extends JPanel implements
	View<C,M> {
	private static final Log log = LogFactory.getLog(AbstractView.class);
	public final static int VERTICAL_ORIENTATION = 1;
	public final static int HORIZONTAL_ORIENTATION = 0;
	public final static Border DEFAULT_EMPTY_BORDER = BorderFactory.createEmptyBorder();
	public final static Border LINE_BORDER = BorderFactory.createLineBorder(Color.RED);
	protected String title;
	private String viewName;
	/**
	 * Every view starts in the disconnected state; activate and disconnect delegate to whichever
	 * state object is current.
	 */
	private AbstractStatus status = new DisconnectedState();
	protected JPopupMenu popup;
	
	public void setTitledBorder(String title, Border border) {
		this.title = title;
		// The current border must be null or a TitledBorder, since any other border type makes
		// this cast throw ClassCastException; an existing title font is carried over to the new
		// border.
		TitledBorder oldBorder = (TitledBorder) getBorder();
		Border newBorder;
		if (oldBorder != null) newBorder = BorderFactory.createTitledBorder(
				border,
				title,
				TitledBorder.LEFT,
				TitledBorder.TOP,
				oldBorder.getTitleFont());
		else newBorder = BorderFactory.createTitledBorder(
			border,
			title,
			TitledBorder.LEFT,
			TitledBorder.TOP);
		setBorder(newBorder);
	}
	
	public JPopupMenu getPopupMenu() {
		return popup;
	} 
	

	public String getDialogTitle() {
		return title;
	}

	public AbstractStatus getStatus() {
		return status;
	}
	
	/**
	 * Always rebuilds the border around an empty inner border, so any inner border passed earlier
	 * to setTitledBorder is dropped.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		setTitledBorder(title, DEFAULT_EMPTY_BORDER);
	}
	
	/**
	 * The parent must implement PanelOperations; a null parent throws NullPointerException and any
	 * other parent type throws ClassCastException.
	 */
	public void combinePanel() {
		((PanelOperations) getParent()).combine(this);
	}

	@Override
	public void divide (int orientation) {
		((PanelOperations) getParent()).divide(this, orientation);
	}

	@Override
	public void close () {
		((PanelOperations) getParent()).close(this);
	}

	public void activate() {
		log.info("activating view : " + getClass().getSimpleName());
		status.activate(this);
	}
	
	public abstract void addListeners();
	
	public void disconnect() {
		status.disconnect(this);
	}

	/**
	 * Unlike getPopupMenu, this refreshes the popup's look and feel on every call before returning
	 * it.
	 */
	public JPopupMenu getPopup() {
		setSelectedLookAndFeel(popup);
		return popup;
	}

	/**
	 * UIManager settings apply to the whole application, yet only the given component's tree is
	 * refreshed here; an unsupported look and feel leaves everything as it was.
	 */
	public void setSelectedLookAndFeel(JComponent comp) {
		try {
			PlasticLookAndFeel.setPlasticTheme(GUIConnectionAdmin.getInstance().getMainWindow().getTheme());
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
			UIManager.put( "AuditoryCues.playList", UIManager.get("AuditoryCues.defaultCueList"));
			SwingUtilities.updateComponentTreeUI(comp);
		} catch (UnsupportedLookAndFeelException e) {
		}
	}
	
	public void setStatus(AbstractStatus status) {
		this.status = status;
	}
	
	public abstract void createModelAndController();

	/**
	 * The view is detached from the model before the model unsubscribes its events; if the first
	 * call throws, the second never runs.
	 */
	public void removalAction() {
		try {
			getModel().removeView(this);
			getModel().unSubscribeEvents();
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
	}
	

	protected void setReady() {
	}
	
	public void setFocusOnThisView() {
		// Request focus for the activated view.
		log.debug("setFocusOnThisView() " + getViewName() + "/" + getDialogTitle());
		transferFocus();
	}

	/**
	 * Unlike combinePanel, divide and close, this does not throw: it returns null when there is no
	 * parent or the parent is not a PanelOperations.
	 */
	public PanelOperations getParentPanel() {
		return this.getParent()!=null && PanelOperations.class.isAssignableFrom(this.getParent().getClass()) ? (PanelOperations)this.getParent() : null;
	}
	
	/**
	 * Only direct children are checked, in child order; components nested deeper are not
	 * collected.
	 */
	public Collection<ComponentInterface> getComps() {
		Collection<ComponentInterface> components = new ArrayList<>();
		for(int i=0;i<getComponentCount();i++) {
			Component comp =  getComponent(i);
			if(ComponentInterface.class.isAssignableFrom(comp.getClass())) {
				components.add((ComponentInterface)comp);
			}
		}
		return components;
	}
	
	/**
	 * The argument must also be a Component, or this cast throws ClassCastException.
	 */
	public void add(ComponentInterface componentInterface, Object constraints) {
		add((Component) componentInterface, constraints);
	}
	
	public void add(ComponentInterface componentInterface) {
		add((Component) componentInterface);
	}


	public String getViewName() {
		return viewName;
	}
	
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	
	/**
	 * Returns null until setViewName has been called.
	 */
	public String toString() {
		return viewName;
	}
}
