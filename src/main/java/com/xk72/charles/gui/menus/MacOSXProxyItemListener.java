/*
 * Turns checkbox toggles into macOS proxy actions. Selecting applies the proxy through
 * ProxySystemSync and warns via the menu on failure; deselecting hands restoration to the platform
 * proxy manager.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxySystemSync;
import com.xk72.charles.macosx.MacOSXPlatform;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MacOSXProxyItemListener implements ItemListener {
  private CharlesContext context;
  private ProxyMenu menu;

  MacOSXProxyItemListener(ProxyMenu menu, CharlesContext context) {
    this.menu = menu;
    this.context = context;
  }

  /**
   * Only a SELECTED event checks the proxy; deselection always restores the macOS proxies.
   */
  public final void itemStateChanged(ItemEvent event) {
    if (event.getStateChange() == ItemEvent.SELECTED) {
      // A false result from applyMacOSXProxy is the only trigger for the warning dialog.
      if (!ProxySystemSync.applyMacOSXProxy()) menu.showProxyWarning(context);
    } else MacOSXPlatform.getProxyManager().restoreProxies();
  }
}
