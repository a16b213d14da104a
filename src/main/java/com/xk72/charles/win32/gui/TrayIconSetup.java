package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.WindowsTrayIcon;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Toolkit;
import java.awt.event.ActionListener;

/**
 * Builds the tray icon and its popup menu, and keeps them in step with the proxy's recording and
 * throttling state.
 */
public final class TrayIconSetup {

  /**
   * Returns quietly without an icon if tray initialisation throws anything.
   */
  public static void install(CharlesFrame frame) {
	CharlesContext context = CharlesContext.getInstance();

	ActionListener showFrameListener = new ShowFrameListener(frame);

	// only install if we can
	try {
	  WindowsTrayIcon.initTrayIcon("Charles");
	} catch (Throwable ignored) {
	  return;
	}

	try {
	  // The starting icon must match the current recording state, because the listener only reacts
	  // to later changes.
	  boolean isRecording = context.getProxyManager().getRecordingSession() != null;

	  WindowsTrayIcon trayIcon = new WindowsTrayIcon(
	    Toolkit.getDefaultToolkit().getImage(CharlesFrame.class.getResource(isRecording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif")), 16, 16);
	  trayIcon.setVisible(true);
	  trayIcon.setToolTipText("Charles Web Debugging Proxy");
	  trayIcon.addActionListener(showFrameListener);

	  // Menu items are added in display order, so the order of the calls below sets the menu
	  // order.
	  com.jeans.trayicon.g trayPopup = new com.jeans.trayicon.g();

	  com.jeans.trayicon.h recordItem = new com.jeans.trayicon.h("&Recording");
	  recordItem.a(new RecordingToggleListener(context, recordItem, frame));
	  trayPopup.a(recordItem);

	  com.jeans.trayicon.h throttlingItem = new com.jeans.trayicon.h("&Throttling");
	  throttlingItem.a(new ThrottlingToggleListener(context, throttlingItem));
	  trayPopup.a(throttlingItem);
	  
	  trayPopup.a(new com.jeans.trayicon.c());

	  // These listeners keep the menu and icon right when the state changes somewhere other than
	  // the tray.
	  context.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingIconListener(recordItem, trayIcon));
	  context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingStateListener(throttlingItem));

	  com.jeans.trayicon.f item = new com.jeans.trayicon.f("&Show");
	  item.a(showFrameListener);
	  trayPopup.a(item);

	  item = new com.jeans.trayicon.f("&Hide");
	  item.a(new HideFrameListener(frame));
	  trayPopup.a(item);

	  item = new com.jeans.trayicon.f("&Exit");
	  item.a(frame.quitAction);
	  trayPopup.a(item);

	  trayIcon.setPopup(trayPopup);

	} catch (TrayIconException ex) {
	  ex.printStackTrace();
	} catch (InterruptedException ex) {
	  ex.printStackTrace();
	}
  }

  /**
   * Any failure during cleanup is swallowed so that shutdown can continue.
   */
  public static void uninstall() {
	try {
	  WindowsTrayIcon.cleanUp();
	} catch (Throwable ignored) {
	}
  }
}
