package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration$ThrottleSetting;
import com.xk72.charles.lib.UrlPatterns;
import com.xk72.proxy.ExternalProxyRegistry;
import com.xk72.proxy.server.ProxyServer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Passes the throttling and external proxy settings to a proxy listener.
 */
public final class ProxyServerConfigurer
{
  private ProxyServerConfigurer()
  {
  }

  /**
   * The global setting for every host, or with selected hosts each listed host's own setting (the
   * global one when it has none). Whether the listener throttles is set by the caller.
   */
  public static void applyThrottling(ProxyServer server, ThrottlingConfiguration config)
  {
    // Earlier throttles are cleared first, so hosts dropped from the list, or a switch back to
    // global mode, leave no old throttle behind.
    server.clearThrottles();
    if (config.isSelectedHosts())
    {
      for (Iterator it = config.getHosts().getList().iterator(); it.hasNext();)
      {
        ThrottlingConfiguration$ThrottleHost host = (ThrottlingConfiguration$ThrottleHost) it.next();
        // Null entries and entries without a pattern are skipped and get no throttle.
        if (host != null && host.getPattern() != null)
        {
          setThrottle(server, hostOf(host.getPattern()), host.getThrottle() != null ? host.getThrottle() : config.getGlobalThrottleSetting());
        }
      }
    }
    else
    {
      // A null host pattern gives the one setting to every host.
      setThrottle(server, null, config.getGlobalThrottleSetting());
    }
  }

  private static void setThrottle(ProxyServer server, String hostPattern, ThrottlingConfiguration$ThrottleSetting s)
  {
    server.setThrottle(hostPattern, s.getBandwidthDown(), s.getBandwidthUp(), s.getUtilisationDown(), s.getUtilisationUp(), s.getLatency(), s.getMtu());
  }

  /**
   * The host part of a location pattern; "*" when it has none.
   */
  private static String hostOf(String pattern)
  {
    String hostPort = UrlPatterns.getHostPort(pattern);
    if (hostPort == null)
    {
      return "*";
    }
    // The port is cut at the last colon, so "example.com:8080" gives "example.com".
    int colon = hostPort.lastIndexOf(':');
    return colon == -1 ? hostPort : hostPort.substring(0, colon);
  }

  /**
   * The listener uses the configured endpoints while external proxies are enabled, and none otherwise.
   */
  public static void applyExternalProxy(ProxyServer server, ExternalProxyConfiguration config)
  {
    // With external proxies disabled the map stays empty, but the bypass domains are still passed
    // on. A new registry is built on each call and replaces the listener's old one.
    Map configs = new HashMap();
    if (config.isEnabled())
    {
      configs.putAll(config.getConfigurations());
    }
    ExternalProxyRegistry registry = new ExternalProxyRegistry();
    registry.setConfigsByName(configs);
    registry.setConfigList(config.getBypassDomains());
    server.setExternalProxyRegistry(registry);
  }
}
