/*
 * Brings the frame singleton to the front for every hotkey id.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

final class HotkeyFrameListener implements HotkeyListener {
  public final void onHotkey(int id) {
	CharlesFrame.getInstance().bringToFront();
  }
}
