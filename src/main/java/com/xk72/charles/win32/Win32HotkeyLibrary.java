package com.xk72.charles.win32;

import com.xk72.charles.nativesupport.NativeLibrary;

/**
 * Loads the native library behind the hotkey methods of com.xk72.charles.win32.gui.Win32HotkeyUtils.
 * Off Windows, or without the library, it is unavailable.
 */
public final class Win32HotkeyLibrary {
  private static boolean loaded;

  static {
    try {
      if (NativeLibrary.isWindows()) {
        System.loadLibrary("Win32HotkeyUtils");
        loaded = true;
      }
    } catch (Throwable t) {
      loaded = false;
    }
  }

  private Win32HotkeyLibrary() {
  }

  public static boolean isAvailable() {
    return loaded;
  }
}
