/*
 * Static entry point for macOS support that lazily creates one shared proxy configurator and
 * brings the application to the front through Cocoa reflection.
 */
package com.xk72.charles.macosx;

import java.lang.reflect.Method;

public final class MacOSXPlatform {
  private static MacOSXProxyConfigurator proxyManager;

  /**
   * Any Throwable, such as a missing class or a linkage error from the Apple classes, yields
   * false, so callers can probe without guarding.
   */
  public static boolean isAvailable() {
    try {
      Class.forName("com.xk72.charles.macosx.MacOSXProxyConfigurator");
      MacOSXProxyConfigurator manager = getProxyManager();
      return manager.isSupported();
    } catch (Throwable e) {
      return false;
    }
  }

  /**
   * Synchronized so that concurrent first calls create a single instance; a failure is rethrown as
   * a RuntimeException that carries only the message.
   */
  public static synchronized MacOSXProxyConfigurator getProxyManager() {
    if (proxyManager == null) {
      try {
        proxyManager = (MacOSXProxyConfigurator)Class.forName("com.xk72.charles.macosx.MacOSXProxyConfigurator").newInstance();
      } catch (Throwable e) {
        throw new RuntimeException(e.getMessage());
      }
    }
    return proxyManager;
  }

  /**
   * Reflection avoids a compile-time link to the Cocoa classes; if they are absent, or the call
   * fails, nothing happens.
   */
  public static void activateApplication() {
    try {
      Class appC = Class.forName("com.apple.cocoa.application.NSApplication");
      Method m = appC.getMethod("activateIgnoringOtherApps", boolean.class);
      Object app = appC.getMethod("sharedApplication").invoke(null);
      m.invoke(app, Boolean.TRUE);
    } catch (Exception e) {
      // ignore
    }
  }
}
