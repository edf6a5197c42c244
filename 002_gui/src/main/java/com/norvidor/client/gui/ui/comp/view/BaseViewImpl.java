/*
 * Base class for concrete views that sets up each view in a fixed order and adds a shared popup
 * menu. The constructor numbers the view and stores its options, then calls the model and
 * controller hook, registers listeners, and builds the layout, id and popup; last, it sets the
 * default name and calls setReady. The popup offers split, close, optional filter configuration,
 * font size and optional bold entries, and the views menu. Font size changes only move two
 * offsets, which subclasses apply in updateFontAndRowHeight. Removal cascades to nested views and
 * panes before the view disconnects from its model.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.controller.CloseViewAction;
import com.norvidor.client.gui.ui.arch.controller.DefaultViewController;
import com.norvidor.client.gui.ui.arch.controller.DivideHorizontalAction;
import com.norvidor.client.gui.ui.arch.controller.DivideVerticalAction;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.view.ViewsMenuGeneratorHelper;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.DecreaseFontAction;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.IncreaseFontAction;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.NumberGenerator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseViewImpl <C extends DefaultViewController, M extends ManageableModel> extends AbstractView<C, M> {
	/**
	 * Replaced in initialize by the next value from NumberGenerator.
	 */
	private String id = "";
	/**
	 * Not final, so reassigning it changes the name that every view created afterwards receives.
	 */
	public static String DEFAULT_VIEW_NAME = "DefaultView";
	public static final String BOLD_FONT_MENU = "boldFontMenu";
	
	protected M model;
	protected C  controller;
	/**
	 * Starts at 0 and moves in step with tableRowHeightOffset, with no upper or lower bound.
	 */
	private int  fontSizeOffset;
	private int tableRowHeightOffset;
	private static final Log log = LogFactory.getLog(BaseViewImpl.class);

	/**
	 * Shared by all views; getAndIncrement hands out 1, 2, 3 and so on in creation order, even
	 * across threads.
	 */
	private static final AtomicInteger  counter = new AtomicInteger(1);
	private final int  count;
	/**
	 * The no-argument constructor passes Collections.emptyMap(), which is immutable.
	 */
	private Map<String, Object> viewOptions;
	/**
	 * Created only when hasBoldFontMenu is true; otherwise it stays null, and isBoldFont and
	 * setBoldFont then throw NullPointerException.
	 */
	private JMenuItem boldMenuItem;
	
	
	public BaseViewImpl() {
		this(Collections.emptyMap());
	}
	
	public BaseViewImpl(Map<String, Object> options) {
		super();
		// Overrides of createModelAndController run before subclass field initializers, and
		// addListeners registers getController(), so the hook is where subclasses must assign
		// controller.
		count = counter.getAndIncrement();
		this.viewOptions = options;
		createModelAndController();
		addListeners();
		initialize();
		setViewName(DEFAULT_VIEW_NAME);
		setReady();
	}

	public boolean hasBoldFontMenu() {
		// An identity check: an autoboxed true matches Boolean.TRUE, while a missing key or any
		// other value gives false.
		return Boolean.TRUE == viewOptions.get(BOLD_FONT_MENU);
	}

	public Frame getParentFrame() {
		// Returns null when the view is not in a window; a top-level ancestor that is not a Frame
		// makes the cast throw.
		return ((Frame) getTopLevelAncestor());
	}
	
	protected boolean usesFilterKit() {
		return false;
	}
	
	protected void createPopup() {
		// The popup stays hidden when its invoker is disabled, and its look and feel is refreshed
		// each time before it is shown.
		popup = new JPopupMenu() {
			@Override
			public void show(Component c, int x, int y) {
				if(!c.isEnabled()) {
					return;
				}
				setSelectedLookAndFeel(popup);
				super.show(c,x,y);
			}
		};
		// Each icon path is this configured prefix followed by a fixed file name.
		String imgLocation = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName();
		JMenuItem divideItemVertical = new JMenuItem(new DivideVerticalAction(this));
		//divide vertical
		ImageIcon icon = getIcon(imgLocation + "application_tile_vertical_16x16.png");
		divideItemVertical.setIcon(icon);
		popup.add(divideItemVertical);
		//divide horizontal
		JMenuItem divideItemHorizontal = new JMenuItem(new DivideHorizontalAction(this));
		icon = getIcon(imgLocation + "application_tile_horizontal_16x16.png");
		divideItemHorizontal.setIcon(icon);
		popup.add(divideItemHorizontal);
		//destroy
		JMenuItem close = new JMenuItem(new CloseViewAction(this));
		icon = getIcon(imgLocation+"close_view_16x16.png");
		close.setIcon(icon);
		popup.add(close);
		
		if(usesFilterKit()) {
			
			
			
			popup.addSeparator();
			//Show the configuration dialog
			JMenuItem filters = new JMenuItem(Lang.instance().getLocalString(I18N.viewConfiguration));
			// The controller receives the action events of the configuration item.
			filters.addActionListener(controller);
			popup.add(filters);
			
		}
		
		popup.addSeparator();
		
		JMenu fontMenu = new JMenu(Lang.instance().getLocalString(I18N.font));
		fontMenu.setMnemonic(KeyEvent.VK_F);
		fontMenu.setEnabled(true);
		JMenuItem increaseItem = new JMenuItem(new IncreaseFontAction(this));
		JMenuItem decreaseItem = new JMenuItem(new DecreaseFontAction(this));
		fontMenu.add(increaseItem);
		fontMenu.add(decreaseItem);
		if(this.hasBoldFontMenu()) {
			// BoldFontAction calls applyBoldFont on this view when the item is chosen.
			boldMenuItem = new JCheckBoxMenuItem(new BoldFontAction(this));
			fontMenu.add(boldMenuItem);
		}
		popup.add(fontMenu);
		
		
		popup.addSeparator();
		
		popup.add(SingletonRegistry.getSingleton(ViewsMenuGeneratorHelper.class).getViewsMenu());
		
		// Swing then shows this popup on the platform's popup trigger over the view.
		setComponentPopupMenu(popup);
	}

	@Override
	public void applyBoldFont() {
		
	}
	
	public boolean isBoldFont() {
		return boldMenuItem.isSelected();
	}
	
	public void setBoldFont(boolean value) {
		boldMenuItem.setSelected(value);
		applyBoldFont();
	}
	
	private ImageIcon getIcon(String imgLocation) {
		if (imgLocation != null) {
			// The resource is resolved relative to MainWindow's class, so the configured prefix
			// decides where the icon is looked up.
			URL imgURL = MainWindow.class.getResource(
					imgLocation);
			return new ImageIcon(imgURL);
		}
		return null;
	}
	
    private void initialize () {
       // Keeps focus traversal cycling inside this view.
       setFocusCycleRoot(true);
        BorderLayout layout  = new BorderLayout();
        setLayout(layout);
		id = NumberGenerator.getNextNumber();
		
		createPopup();
		// Refreshes the UI delegates of this view and its children under the current look and
		// feel.
		SwingUtilities.updateComponentTreeUI(this);
	}
    
	
	@Override
	public void addListeners() {
		addMouseListener(getController());
	}

	
	public void enableComponent() {
		setEnabled(true);
	}
	
	public void disableComponent() {
		setEnabled(false);
	}
	
	public void disconnectComponent() {
		// Closing disconnects, and disconnecting disables, so overriding one of these changes the
		// others too.
		disableComponent();
	}
	
	public void closeComponent() {
		disconnectComponent();
	}


	public void decreaseFontSize()
	{
		// For example, two increases and then one decrease leave both offsets at 1; the base
		// updateFontAndRowHeight does nothing, so only subclasses apply the change.
		fontSizeOffset--;
		tableRowHeightOffset--;
		try {
			updateFontAndRowHeight();
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
	}
	
	
	public void increaseFontSize()
	{
		fontSizeOffset++;
		tableRowHeightOffset++;
		try {
			updateFontAndRowHeight();
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
	}
	
	
	public int getFontSizeOffset()
	{
		return fontSizeOffset;
	}

	public void setFontSizeOffset(int fontSizeOffset)
	{
		this.fontSizeOffset = fontSizeOffset;
	}
	
	public int getTableRowHeightOffset()
	{
		return tableRowHeightOffset;
	}

	public void setTableRowHeightOffset(int rowHeightOffset)
	{
		tableRowHeightOffset = rowHeightOffset;
	}

	public M getModel () {
		return model;
	}
	

	public C getController () {
		return controller;
	}
	

	/**
	 * Final so the order is fixed: direct children that are views or custom split and tab panes
	 * are removed first, then this view is closed and detached from its model.
	 */
	public final void removalAction() 
	{
		Collection<ComponentInterface> comps = getComps();
		for(Iterator<ComponentInterface> it = comps.iterator(); it.hasNext();) {
			ComponentInterface ci = it.next();
			if(ci instanceof View|| ci instanceof CustomSplitPane || ci instanceof CustomTabbedPane) ci.removalAction();
		}
		closeComponent();
		super.removalAction();
	}
	
	public String toString()
	{
		return getViewName();
	}

	public void reloadData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean hasActiveDependentServices() {
		return false;
	}
	
	public void updateFontAndRowHeight() throws ApplicationException {}
	
	/**
	 * Callback on focus service
	 * @return the perspective owning this view, or null if the service is unavailable
	 */
	public Perspective getOwner() {
		try {
			// The PerspectiveManager service is used through its FocusService interface; a
			// ServiceException is logged and null is returned.
			FocusService focusService = ServiceManager.getInstance().getService(PerspectiveManager.class);
			return focusService.getOwner(this);
		} catch (ServiceException e) {
			log.error("",e);
		}
		return null;
	}
	
	/**
	 * Each view has a number.
	 * @return the creation number of this view
	 */
	public int getCount() {
		return count;
	}
	
	public void applyFilters() {
		// The base version only logs an error, so a view that uses filters needs to override this.
		log.error("Applying NO-OP applyFilters() from " + this.getClass().getSimpleName() + " !!");
	}
	
	public void createModelAndController()
	{}
}
