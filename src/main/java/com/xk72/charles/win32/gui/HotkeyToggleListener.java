/*
 * Reacts to the enableHotkeys setting by starting or uninstalling hotkeys, acting only when the
 * new Boolean differs from the current hotkeysEnabled flag.
 */
package com.xk72.charles.win32.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HotkeyToggleListener implements PropertyChangeListener {
  public final void propertyChange(PropertyChangeEvent e) {
    if (((Boolean) e.getNewValue()).booleanValue() != Win32HotkeyUtils.hotkeysEnabled) {
      if (Win32HotkeyUtils.hotkeysEnabled) {
        Win32HotkeyUtils.uninstallHotkeys();
      } else {
        Win32HotkeyUtils.startHotkeys();
      }
    }
  }
}
