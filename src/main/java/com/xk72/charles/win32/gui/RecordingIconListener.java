/*
 * Keeps the tray's Recording check item and icon image in step with the proxy manager's
 * recordingSession property, which TrayIconSetup registers it for.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.jeans.trayicon.WindowsTrayIcon;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RecordingIconListener implements PropertyChangeListener {
  private TrayIconPopupCheckItem recordingItem;
  private WindowsTrayIcon icon;

  RecordingIconListener(TrayIconPopupCheckItem recordingItem, WindowsTrayIcon icon) {
	this.recordingItem = recordingItem;
	this.icon = icon;
  }

  public final void propertyChange(PropertyChangeEvent e) {
	// A non-null new session means recording is on; null means it stopped.
	boolean recording = e.getNewValue() != null;
	recordingItem.setCheck(recording);

	// Image or tray failures are only printed, so the check item may change while the icon keeps
	// its old image.
	try {
	  icon.setImage(Toolkit.getDefaultToolkit().getImage(CharlesFrame.class.getResource(recording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif")), 16, 16);
	} catch (TrayIconException ex) {
	  ex.printStackTrace();
	} catch (InterruptedException ex) {
	  ex.printStackTrace();
	}
  }
}
