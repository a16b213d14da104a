/*
 * Forwards a tool checkbox's state changes to the menu's selectLocation or deselectLocation for
 * one HostSelectingTool.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.HostSelectingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LocationSelectionListener implements ItemListener {
  private HostSelectingTool tool;
  private AbstractModelNodePopupMenu menu;

  LocationSelectionListener(AbstractModelNodePopupMenu menu, HostSelectingTool tool) {
    this.menu = menu;
    this.tool = tool;
  }

  public void itemStateChanged(ItemEvent ev) {
    if (ev.getStateChange() == ItemEvent.SELECTED) {
      // inclusion

      menu.selectLocation(tool);
      // Only selection activates the tool's prefer-selected-hosts mode; deselection leaves it
      // unchanged.
      tool.activatePreferSelectedHosts();

      return;
    }

    // exclusion
    menu.deselectLocation(tool);
  }
}
