/*
 * Forwards action events to a listener held only through a WeakReference, so registering this
 * wrapper does not keep that listener alive. Once the listener has been collected, the next event
 * makes the wrapper detach itself from src.
 */
package com.norvidor.client.gui.ui.mainview.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class WeakActionListener implements ActionListener {

  WeakReference listenerRef;
  Object src;

  public WeakActionListener(ActionListener listener, Object src) {
    listenerRef = new WeakReference(listener);
    this.src = src;
  }

  public void actionPerformed(ActionEvent e) {
    ActionListener listener = (ActionListener) listenerRef.get();
    if (listener == null)
      removeListener();
    else
      listener.actionPerformed(e);
  }

  private void removeListener() {
    try { // Try to find and invoke
      // removeActionListener() on src.
      Method method =
          src.getClass().getMethod("removeActionListener", new Class[] {ActionListener.class});
      // Removes this wrapper, since that is what was registered. It does so by reflectively
      // calling src's removeActionListener(ActionListener). Any failure is only printed.
      method.invoke(src, new Object[] {this});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
