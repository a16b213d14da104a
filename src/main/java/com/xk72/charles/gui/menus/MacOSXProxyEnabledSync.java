/*
 * Mirrors a "proxyEnabled" property change onto a checkbox menu item. The item's selection is set
 * from the event's Boolean new value.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class MacOSXProxyEnabledSync implements PropertyChangeListener {
  private JCheckBoxMenuItem item;
  private ItemListener listener;
  private ProxyMenu menu;

  MacOSXProxyEnabledSync(ProxyMenu menu, JCheckBoxMenuItem item, ItemListener listener) {
    this.item = item;
    this.listener = listener;
  }

  public final void propertyChange(PropertyChangeEvent event) {
    if (event.getPropertyName().equals("proxyEnabled")) {
      // Detaching the listener keeps setSelected from firing an ItemEvent back into it, so the
      // change is not applied a second time; the listener is re-added afterwards.
      item.removeItemListener(listener);
      item.setSelected(((Boolean) event.getNewValue()).booleanValue());
      item.addItemListener(listener);
    }
  }
}
