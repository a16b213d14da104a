package com.xk72.charles;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import com.xk72.charles.firefox.FirefoxProfiles;
import com.xk72.charles.macosx.MacOSXPlatform;
import com.xk72.charles.win32.Win32Platform;

/**
 * Points the Windows, macOS and Firefox proxy settings at the running listeners, HTTP and/or
 * SOCKS as each integration's configuration says. Each call returns false when a listener the
 * integration needs is not running.
 */
public final class ProxySystemSync
{
  private ProxySystemSync()
  {
  }

  private static ProxyConfiguration config()
  {
    return CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
  }

  /**
   * -1 means the integration does not use this listener or it has no active port. The manager is
   * only asked when the flag is set.
   */
  private static int httpPort(ProxyConfiguration$IntegrationConfiguration ic)
  {
    return ic.isUseHTTP() ? CharlesContext.getInstance().getProxyManager().getActiveHTTPPort() : -1;
  }

  private static int socksPort(ProxyConfiguration$IntegrationConfiguration ic)
  {
    return ic.isUseSOCKS() ? CharlesContext.getInstance().getProxyManager().getActiveSOCKSPort() : -1;
  }

  /**
   * True when every listener the integration uses has a port. An integration using neither
   * listener always passes.
   */
  private static boolean listenersActive(ProxyConfiguration$IntegrationConfiguration ic)
  {
    return (!ic.isUseHTTP() || httpPort(ic) != -1) && (!ic.isUseSOCKS() || socksPort(ic) != -1);
  }

  public static boolean applyWindowsProxy()
  {
    ProxyConfiguration$IntegrationConfiguration ic = config().getWindowsConfiguration();
    // Off Windows nothing is changed and true is returned, so callers treat it as success.
    if (!Win32Platform.isAvailable())
    {
      return true;
    }
    if (!listenersActive(ic))
    {
      return false;
    }
    return Win32Platform.enableProxy(httpPort(ic), socksPort(ic), ic.isUseHTTP(), ic.isUseSOCKS(), config().getBypassDomains());
  }

  public static boolean applyMacOSXProxy()
  {
    ProxyConfiguration$IntegrationConfiguration ic = config().getMacOSXConfiguration();
    if (!MacOSXPlatform.isAvailable())
    {
      return true;
    }
    // macOS needs the HTTP listener even when only SOCKS is selected. With useHTTP off, httpPort
    // is -1 and this returns false.
    if (!listenersActive(ic) || httpPort(ic) == -1)
    {
      return false;
    }
    // the helper takes the HTTP port for both HTTP and HTTPS
    MacOSXPlatform.getProxyManager().enableProxies(httpPort(ic), httpPort(ic), config().getBypassDomains());
    return true;
  }

  /**
   * With interactive set, problems are told to the user.
   */
  public static boolean applyFirefoxProxy(boolean interactive)
  {
    ProxyConfiguration$IntegrationConfiguration ic = config().getMozillaFirefoxConfiguration();
    if (!listenersActive(ic))
    {
      return false;
    }
    // Firefox is pointed at the loopback address, so only local listeners are used.
    return FirefoxProfiles.enableProxy("127.0.0.1", httpPort(ic), socksPort(ic), ic.isUseHTTP(), ic.isUseSOCKS(),
        config().getBypassDomains(), interactive);
  }
}
