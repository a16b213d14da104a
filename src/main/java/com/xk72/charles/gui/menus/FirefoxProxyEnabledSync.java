/*
 * Keeps a checkbox menu item in step with an "enabled" property change, setting its selection from
 * the event's Boolean new value.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class FirefoxProxyEnabledSync implements PropertyChangeListener {
  private JCheckBoxMenuItem item;
  private ItemListener listener;
  private ProxyMenu menu;

  FirefoxProxyEnabledSync(ProxyMenu menu, JCheckBoxMenuItem item, ItemListener listener) {
    this.item = item;
    this.listener = listener;
  }

  public final void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("enabled")) {
      // The listener is detached first so that setSelected fires no ItemEvent to it, which would
      // re-apply the change; it is re-added afterwards.
      item.removeItemListener(listener);
      item.setSelected(((Boolean) evt.getNewValue()).booleanValue());
      item.addItemListener(listener);
    }
  }
}
