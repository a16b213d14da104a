/*
 * Toggles recording from the tray's Recording item: stops it if a session is recording, otherwise
 * starts recording into the selected session or a new one.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.TabPane;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordingToggleListener implements ActionListener {
  private CharlesContext context;
  private TrayIconPopupCheckItem trayItem;
  private CharlesFrame frame;

  RecordingToggleListener(CharlesContext context, TrayIconPopupCheckItem trayItem, CharlesFrame frame) {
	this.context = context;
	this.trayItem = trayItem;
	this.frame = frame;
  }

  public final void actionPerformed(ActionEvent e) {
	if (context.getProxyManager().getRecordingSession() != null) {
	  context.getProxyManager().setRecordingSession(null);
	  trayItem.setCheck(false);
	} else {
	  // Recording targets the session of the selected tab only when that tab is a SessionFrame.
	  TabPane curr = frame.getSelectedFrame();
	  if (curr != null && curr instanceof SessionFrame) {
	    context.getProxyManager().setRecordingSession(((SessionFrame) curr).getSession());
	    trayItem.setCheck(true);
	  } else {
	    // Otherwise the frame's new-session action handles starting, with the same event passed
	    // through.
	    frame.newSessionAction.actionPerformed(e);
	    trayItem.setCheck(true);
	  }
	}
  }
}
