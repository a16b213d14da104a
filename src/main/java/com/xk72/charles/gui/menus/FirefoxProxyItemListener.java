/*
 * Responds to a checkbox menu item being toggled. On selection it tries to apply the Firefox proxy
 * through ProxySystemSync and, if that fails, shows the menu's proxy warning with the stored
 * context. On deselection it restores the Firefox profiles.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySystemSync;
import com.xk72.charles.firefox.FirefoxProfiles;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FirefoxProxyItemListener implements ItemListener {
  private CharlesContext context;
  private ProxyMenu menu;

  FirefoxProxyItemListener(ProxyMenu menu, CharlesContext context) {
    this.menu = menu;
    this.context = context;
  }

  /**
   * Selecting warns when applyFirefoxProxy(true) reports false; deselecting always restores the
   * Firefox profiles.
   */
  public final void itemStateChanged(ItemEvent event) {
    // ItemEvent reports either SELECTED or DESELECTED, so the else branch handles deselection.
    if (event.getStateChange() == ItemEvent.SELECTED) {
      if (!ProxySystemSync.applyFirefoxProxy(true)) menu.showProxyWarning(context);
    } else FirefoxProfiles.restoreProfiles();
  }
}
