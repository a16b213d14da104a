/*
 * Flips throttling on the proxy manager when the tray's Throttling item is chosen.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.xk72.charles.CharlesContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThrottlingToggleListener implements ActionListener {
  private CharlesContext context;
  private TrayIconPopupCheckItem throttlingItem;

  ThrottlingToggleListener(CharlesContext context, TrayIconPopupCheckItem throttlingItem) {
	this.context = context;
	this.throttlingItem = throttlingItem;
  }

  public final void actionPerformed(ActionEvent e) {
	context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
	// The check is read back from the manager rather than negated locally, so it shows whatever
	// state the manager holds after the set.
	throttlingItem.setCheck(context.getProxyManager().isThrottling());
  }
}
