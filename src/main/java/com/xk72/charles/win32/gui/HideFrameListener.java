/*
 * Hides the given frame when an action fires; TrayIconSetup attaches it to the tray popup's Hide
 * item.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideFrameListener implements ActionListener {
  private CharlesFrame frame;

  HideFrameListener(CharlesFrame frame) {
	this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
	frame.setVisible(false);
  }
}
