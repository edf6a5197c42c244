/*
 * Moves focus to the previous view in the perspective that owns the focused view, wrapping from
 * the first view to the last. It follows the same steps as F6Action except for the index rule.
 * actionPerformed finds the owning perspective through the PerspectiveManager service, copies its
 * views into an array, lets getIdxForPreviousView pick the target and then calls changeToView. If
 * the service is unavailable or the source has no owning perspective, the action ends without
 * change.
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

public class ShiftF6Action extends AbstractAction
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
      // A result of -1 means the source was not found among the views, so the first view is used
      // instead.
      int idx = getIdxForPreviousView(source, viewsArray, views);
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

  private int getIdxForPreviousView(JComponent source, View<?, ?>[] viewsArray, Collection<View<?, ?>> views) {
    int size = views.size();
    int idx = -1;
    // The loop does not stop at a match, so if equals holds for several entries, the last one
    // decides the index.
    for (int i = 0; i < size; i++) {
      View<?, ?> view = viewsArray[i];
      if (view.equals(source)) {
        if (i == 0) {
          // Example with three views: index 0 wraps to 2, and index 2 yields 1.
          idx = size - 1;
        } else {
          idx = i - 1;
        }
      }
    }
    return idx;
  }
}
