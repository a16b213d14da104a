/*
 * Passes each change event to the controller's selectedIndexChanged, along with the selected index
 * of the controller's tabbedPane read when the event arrives.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {

  private TabController controller;

  TabChangeListener(TabController controller) {
    this.controller = controller;
  }

  public final void stateChanged(ChangeEvent e) {
    controller.selectedIndexChanged(controller.tabbedPane.getSelectedIndex());
  }

}
