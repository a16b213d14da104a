package com.xk72.charles.win32.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the throttling item in step with the proxy's throttling property.
 */
final class ThrottlingStateListener implements PropertyChangeListener {
  private com.jeans.trayicon.h throttlingItem;

  ThrottlingStateListener(com.jeans.trayicon.h throttlingItem) {
	this.throttlingItem = throttlingItem;
  }

  public final void propertyChange(PropertyChangeEvent e) {
	// Expects a non-null Boolean value. A null value would throw a NullPointerException.
	throttlingItem.a(((Boolean) e.getNewValue()).booleanValue());
  }
}
