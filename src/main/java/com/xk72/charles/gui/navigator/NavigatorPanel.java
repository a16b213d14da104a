/*
 * Defines the contract for a navigation view: it exposes its model and Swing component, and
 * selects values by screen location or by value. Subclasses store themselves under the
 * "charles.Navigator" client property on their component, so a component can be mapped back to its
 * navigator. Subclasses report selection changes to registered ChangeListeners through
 * fireStateChanged.
 */
package com.xk72.charles.gui.navigator;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * UI component that navigates value in a model.
 */
public abstract class NavigatorPanel {
  private static String CLIENT_PROPERTY_KEY = "charles.Navigator";

  /**
   * A JComponent yields whatever is stored under the client property, or null if nothing is
   * stored. A navigator passed in is returned as itself, and any other argument gives null.
   */
  public static NavigatorPanel forComponent(Object comp) {
    if (comp instanceof JComponent) {
      return (NavigatorPanel) ((JComponent) comp).getClientProperty(CLIENT_PROPERTY_KEY);
    } else if (comp instanceof NavigatorPanel) {
      return (NavigatorPanel) comp;
    }
    return null;
  }

  public abstract Object getModel();
  public abstract JComponent getComponent();
  public abstract List getSelectedValues();
  public abstract Object getValueAtLocation(int x, int y);
  public abstract boolean selectValue(Object value);
  public abstract void selectAtLocation(int x, int y);

  // events

  private EventListenerList listenerList = new EventListenerList();
  /**
   * Created on the first notification and reused for every later one, since its only state is the
   * source.
   */
  private transient ChangeEvent changeEvent;

  public final void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }

  private void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }

  protected final void fireStateChanged() {
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList holds alternating class and listener entries, so the loop steps by two
    // from the last pair and notifies the most recently added listener first.
    for (int i = listeners.length - 2; i>=0; i-=2) {
      if (listeners[i]==ChangeListener.class) {
        if (changeEvent == null) changeEvent = new ChangeEvent(this);
        ((ChangeListener) listeners[i+1]).stateChanged(changeEvent);
      }
    }
  }
}
