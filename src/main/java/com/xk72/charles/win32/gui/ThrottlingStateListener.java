/*
 * Mirrors the proxy manager's throttling property onto the tray's Throttling check item; the
 * event's new value must be a non-null Boolean for the cast to succeed.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ThrottlingStateListener implements PropertyChangeListener {
  private TrayIconPopupCheckItem throttlingItem;

  ThrottlingStateListener(TrayIconPopupCheckItem throttlingItem) {
	this.throttlingItem = throttlingItem;
  }

  public final void propertyChange(PropertyChangeEvent e) {
	throttlingItem.setCheck(((Boolean) e.getNewValue()).booleanValue());
  }
}
