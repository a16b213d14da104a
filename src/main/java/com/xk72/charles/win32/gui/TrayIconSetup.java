/*
 * Builds the Windows tray icon and its popup menu for the main frame, wiring each item to a
 * listener class in this package. install checks that native tray support loads, then creates the
 * icon with an image matching the current recording state and adds Recording and Throttling check
 * items, a separator, and Show, Hide and Exit items. Listeners on the proxy manager keep the icon
 * and check items in step with changes made elsewhere. uninstall releases the native tray state.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Toolkit;
import java.awt.event.ActionListener;

public final class TrayIconSetup {

  public static void install(CharlesFrame frame) {
	CharlesContext context = CharlesContext.getInstance();

	ActionListener showFrameListener = new ShowFrameListener(frame);

	// only install if we can
	try {
	  // Any Throwable here, including a native library that fails to load, makes install return
	  // with no icon and nothing registered.
	  WindowsTrayIcon.initTrayIcon("Charles");
	} catch (Throwable ignored) {
	  return;
	}

	try {
	  boolean isRecording = context.getProxyManager().getRecordingSession() != null;

	  WindowsTrayIcon trayIcon = new WindowsTrayIcon(
	    Toolkit.getDefaultToolkit().getImage(CharlesFrame.class.getResource(isRecording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif")), 16, 16);
	  trayIcon.setVisible(true);
	  trayIcon.setToolTipText("Charles Web Debugging Proxy");
	  // Activating the icon itself shows the frame, using the same listener as the Show item.
	  trayIcon.addActionListener(showFrameListener);

	  TrayIconPopup trayPopup = new TrayIconPopup();

	  TrayIconPopupCheckItem recordItem = new TrayIconPopupCheckItem("&Recording");
	  recordItem.addActionListener(new RecordingToggleListener(context, recordItem, frame));
	  trayPopup.addMenuItem(recordItem);

	  TrayIconPopupCheckItem throttlingItem = new TrayIconPopupCheckItem("&Throttling");
	  throttlingItem.addActionListener(new ThrottlingToggleListener(context, throttlingItem));
	  trayPopup.addMenuItem(throttlingItem);
	  
	  trayPopup.addMenuItem(new TrayIconPopupSeparator());

	  context.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingIconListener(recordItem, trayIcon));
	  context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingStateListener(throttlingItem));

	  TrayIconPopupSimpleItem item = new TrayIconPopupSimpleItem("&Show");
	  item.addActionListener(showFrameListener);
	  trayPopup.addMenuItem(item);

	  item = new TrayIconPopupSimpleItem("&Hide");
	  item.addActionListener(new HideFrameListener(frame));
	  trayPopup.addMenuItem(item);

	  item = new TrayIconPopupSimpleItem("&Exit");
	  // Exit reuses the frame's own quit action.
	  item.addActionListener(frame.quitAction);
	  trayPopup.addMenuItem(item);

	  trayIcon.setPopup(trayPopup);

	} catch (TrayIconException ex) {
	  ex.printStackTrace();
	} catch (InterruptedException ex) {
	  ex.printStackTrace();
	}
  }

  public static void uninstall() {
	try {
	  // All failures are swallowed, so this can run even when install returned early.
	  WindowsTrayIcon.cleanUp();
	} catch (Throwable ignored) {
	}
  }
}
