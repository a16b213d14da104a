/*
 * Passes tab property changes to the controller. A "closed" change to true calls tabClosed and a
 * "selected" change to true calls tabSelected, each with the event source cast to TabPane. Changes
 * to false and changes to other properties are ignored.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TabSelectionListener implements PropertyChangeListener {

  private TabController controller;

  TabSelectionListener(TabController controller) {
    this.controller = controller;
  }

  public final void propertyChange(PropertyChangeEvent event) {
    if (event.getPropertyName().equals("closed")) {
      // Unboxing requires the new value to be a non-null Boolean.
      boolean closed = (Boolean)event.getNewValue();
      if (closed) {
        controller.tabClosed((TabPane)event.getSource());
      }
    } else if (event.getPropertyName().equals("selected")) {
      boolean selected = (Boolean)event.getNewValue();
      if (selected) {
        controller.tabSelected((TabPane)event.getSource());
      }
    }
  }

}
