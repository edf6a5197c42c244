/*
 * Moves focus to the next view in the perspective that owns the focused view, wrapping from the
 * last view back to the first. actionPerformed gets the PerspectiveManager from ServiceManager as
 * a FocusService and asks it which perspective owns the source view. It copies that perspective's
 * views into an array, lets getIdxForPosteriorView pick the target, and passes it to changeToView.
 * The event source must be a View component; if the service is unavailable or no owner is found,
 * the action does nothing.
 */
package com.norvidor.client.gui.ui.comp.actions;

import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class F6Action extends AbstractAction
{

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    JComponent source = (JComponent) e.getSource();
    try
    {
      FocusService focusService = ServiceManager.getInstance().getService(PerspectiveManager.class);
      Perspective perspective = focusService.getOwner((View<?, ?>) source);
      if(perspective == null)
      {
        return;
      }
      View<?,?>[] viewsArray = null;
      Collection<View<?, ?>> views = perspective.getViews();
      if(views != null && !views.isEmpty())
      {
        viewsArray = views.toArray((View<?, ?>[]) new View[0]);
      }
      View<?,?> view = null;
      int idx = getIdxForPosteriorView(source, viewsArray, views);
      // If the source is not among the views, the first view is chosen; with an empty collection
      // the target stays null.
      if (idx != -1) {
        view = viewsArray[idx];
      } else if (views.size() > 0) {
        view = viewsArray[0];
      }
      perspective.changeToView(view);
    }
    catch(UnAvailableServiceException e1)
    {
      return;
    }
  }

  private int getIdxForPosteriorView(JComponent source, View<?, ?>[] viewsArray, Collection<View<?, ?>> views) {
    int size = views.size();
    for (int i = 0; i <size; i++) {
      View<?,?> view = viewsArray[i];
      if (view.equals(source)) {
        // Example with three views: index 0 yields 1, and index 2 wraps to 0.
        return (i == size - 1 ? 0 : i + 1);
      }
    }
    return -1;
  }
}
