/*
 * Brings the given frame to the front; TrayIconSetup shares one instance between tray icon
 * activation and the Show item.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowFrameListener implements ActionListener {
  private CharlesFrame frame;

  ShowFrameListener(CharlesFrame frame) {
	this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
	frame.bringToFront();
  }
}
