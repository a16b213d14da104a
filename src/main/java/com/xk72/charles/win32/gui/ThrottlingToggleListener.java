package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Flips throttling from the tray menu.
 */
final class ThrottlingToggleListener implements ActionListener {
  private CharlesContext context;
  private com.jeans.trayicon.h throttlingItem;

  ThrottlingToggleListener(CharlesContext context, com.jeans.trayicon.h throttlingItem) {
	this.context = context;
	this.throttlingItem = throttlingItem;
  }

  public final void actionPerformed(ActionEvent e) {
	context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
	// The state is read back after setting it, so the item shows the state the proxy actually
	// holds.
	throttlingItem.a(context.getProxyManager().isThrottling());
  }
}
