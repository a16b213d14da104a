/*
 * Callback passed to the native hotkey install, receiving the registered hotkey id.
 */
package com.xk72.charles.win32.gui;

public interface HotkeyListener {
  void onHotkey(int id);
}
