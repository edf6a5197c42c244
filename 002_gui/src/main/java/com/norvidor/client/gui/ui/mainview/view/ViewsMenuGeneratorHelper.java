/*
 * Builds the views menu as three submenus (pre-trade, trade and post-trade), filled from the
 * ViewFactory's map of PanelInformation lists keyed by category name. Each category's list is
 * sorted by menu order and filtered by mustShow before items are added. Every item carries the
 * view's class name as its action command. Clicking an item passes that command, together with the
 * view that has focus at that moment, to the DoActionDiscriminator singleton. getViewsMenu is the
 * entry point: it creates the viewsMenu field that addViewCategory later fills, and each call
 * builds a fresh menu.
 */
package com.norvidor.client.gui.ui.mainview.view;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.comp.view.PanelInformation;
import com.norvidor.client.gui.ui.comp.view.ShowInType;
import com.norvidor.client.gui.ui.comp.view.ViewCategory;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.gui.ui.mainview.workspace.toolbar.controller.DoActionDiscriminator;
import com.norvidor.client.gui.ui.mainview.workspace.views.tools.ToAllocateUtil;
import com.norvidor.client.gui.util.SwingUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ViewsMenuGeneratorHelper {

  private JMenuItem viewsMenuItem = null;
  private JMenu viewsMenu = null;

  /**
   * Builds the views menu
   * 
   * @return the views menu
   */
  public JMenu getViewsMenu() {
    viewsMenu = new JMenu();

    // setup the view menu
    viewsMenu.setText(Lang.instance().getLocalString(I18N.MainView_basicMenuBar_viewsMenu));
    viewsMenu.setMnemonic('i');
    viewsMenu.setEnabled(true);

    addViewMenuItems();

    return viewsMenu;
  }

  /**
   * Construct the view menu items
   */
  private JMenuItem getViewsMenuItem(PanelInformation pi) {
    // The class name is used as the localization key for the label and, further down, as the
    // action command.
    viewsMenuItem = new JMenuItem(Lang.instance().getLocalString(pi.getClassName()));

    // will only set the mnemonic if we get a valid key id
    if (Character.getNumericValue(pi.getMnemonic()) != -1) {
      viewsMenuItem.setMnemonic(pi.getMnemonic());
    }
    // will only set the short cut if we get a valid key id
    if (Character.getNumericValue(pi.getAccelerator()) != -1) {
      // The accelerator is Ctrl plus the configured character.
      viewsMenuItem.setAccelerator(KeyStroke.getKeyStroke(pi.getAccelerator(), InputEvent.CTRL_MASK));
    }

    viewsMenuItem.setActionCommand(pi.getClassName());

    viewsMenuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // get the view associated with this menu item
        String actionCmd = e.getActionCommand();
        // The view focused when the item is clicked is passed on as the view the action applies
        // to.
        View replacedView = SwingUtils.getFocusedView();
        // process to actionCommand based on the menu item clicked
        SingletonRegistry.getSingleton(DoActionDiscriminator.class).doAction(actionCmd,
            replacedView);
      }
    });

    return viewsMenuItem;
  }

  /**
   * Sorts ascending by menu order. For example, orders 3 and 1 give 3-1=2, which is above zero, so
   * the view with order 1 comes first.
   */
  Comparator<PanelInformation> viewSorter = new Comparator<PanelInformation>() {
    @Override
    public int compare(PanelInformation o1, PanelInformation o2) {
      return o1.getMenuOrder() - o2.getMenuOrder();
    }
  };

  /**
   * Get the list of views and add each as a menu item
   */
  private void addViewMenuItems() {

    ViewFactory vFactory = SingletonRegistry.getSingleton(ViewFactory.class);
    // The map keys are the toString values of ViewCategory, which addViewCategory uses for lookup.
    Map<String, List<PanelInformation>> categories = vFactory.getAllViewNamesByCategory();

    addViewCategory(categories, ViewCategory.PRE_TRADE);
    addViewCategory(categories, ViewCategory.TRADE);
    addViewCategory(categories, ViewCategory.POST_TRADE);

  }

  private void addViewCategory(Map<String, List<PanelInformation>> categories, ViewCategory category) {
    List<PanelInformation> views = categories.get(category.toString());
    // Sorts the list returned by the factory in place.
    Collections.sort(views, viewSorter);

    JMenu categoryMenu = new JMenu(category.toString());

    for (PanelInformation view : views) {
      if (mustShow(view)) {
        categoryMenu.add(getViewsMenuItem(view));
      }
    }

    viewsMenu.add(categoryMenu);
  }

  private boolean mustShow(PanelInformation panelInfo) {

    // Views marked PERF depend only on the allocation timeout setting and ignore every other rule.
    if (ShowInType.PERF.equals(panelInfo.getShowIn())) {
      return ToAllocateUtil.instance().isGiveupAllocTimeoutDisabled();
    } else {
      // Since && binds tighter than ||, a view shows if it is ALL, or if it is TEST with test
      // views enabled, or if it is DMA for a user who can view risk content, or if it is NO_DMA
      // for a user who cannot. For example, a DMA view stays hidden for a user without that right.
      return ShowInType.ALL.equals(panelInfo.getShowIn())
          || ShowInType.TEST.equals(panelInfo.getShowIn()) && MainWindow.testViewsEnabled()
          || SingletonRegistry.getSingleton(UserAvailableFunctions.class)
              .getCanRiskContentViewer() && ShowInType.DMA.equals(panelInfo.getShowIn())
          || !SingletonRegistry.getSingleton(UserAvailableFunctions.class)
              .getCanRiskContentViewer() && ShowInType.NO_DMA.equals(panelInfo.getShowIn());
    }
  }
}
