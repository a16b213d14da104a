/*
 * Operations a proxy configurator provides: a support check, menu setup, enabling proxies on given
 * HTTP and SSL ports with exceptions, restoring, a state query, and change listeners.
 */
package com.xk72.charles.macosx;

import com.xk72.charles.gui.CharlesFrame;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface ProxyConfigurator {
  boolean isSupported();

  void installMenuItems(CharlesFrame aFrame);

  void enableProxies(int httpPort, int sslPort, List exceptions);

  void restoreProxies();

  boolean isProxyEnabled();

  void addChangeListener(PropertyChangeListener listener);

  void addChangeListener(String s, PropertyChangeListener listener);

  void applyLookAndFeel(String lnf);
}
