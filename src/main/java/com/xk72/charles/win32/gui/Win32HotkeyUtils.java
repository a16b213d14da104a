/*
 * Registers two system-wide hotkeys through native methods and keeps them in step with the
 * enableHotkeys setting. initHotkeys starts them when the setting is on and, when
 * Win32HotkeyLibrary is available, adds a HotkeyToggleListener that later calls startHotkeys or
 * uninstallHotkeys. hotkeysEnabled is the shared flag that listener compares against.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.win32.Win32HotkeyLibrary;

public class Win32HotkeyUtils {
  private static int MOD_ALT = 0x0001;
  private static int MOD_CONTROL = 0x0002;
  private static int MOD_SHIFT = 0x0004;
  private static int MOD_WIN = 0x0008;

  static boolean hotkeysEnabled = false;

  public static native void registerHotkey(int id, int modifiers, int vk);

  public static native void installHotkeys(HotkeyListener l);

  public static native void doUninstallHotkeys();
  
  /**
   * Does nothing when Win32HotkeyLibrary is unavailable, so the flag and the native state stay
   * untouched there.
   */
  public static void uninstallHotkeys() {
	if (Win32HotkeyLibrary.isAvailable()) {
	  hotkeysEnabled = false;
	  doUninstallHotkeys();
	}
  }

  public static void initHotkeys() {
	if (Win32HotkeyLibrary.isAvailable()) {

	  UserInterfaceConfiguration uiConfig = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
	  if (uiConfig.isEnableHotkeys()) {
	    startHotkeys();
	  }

	  // The listener is added even when hotkeys start disabled, so turning the setting on later
	  // starts them.
	  uiConfig.addPropertyChangeListener("enableHotkeys", new HotkeyToggleListener());
	}
  }
  
  static void startHotkeys() {
	hotkeysEnabled = true;
	// Ids 1 and 2 both use the C key; HotkeyFrameListener ignores the id, so either combination
	// brings the frame forward.
	registerHotkey(1, MOD_WIN, 'C');
	// Alt + Control + Shift
	registerHotkey(2, MOD_ALT | MOD_CONTROL | MOD_SHIFT, 'C');
	try {
	  Win32HotkeyUtils.installHotkeys(new HotkeyFrameListener());
	} catch (Exception ex) {
	  System.err.println("Failed to start Win32HotkeyUtils: " + ex);
	}
}
}
