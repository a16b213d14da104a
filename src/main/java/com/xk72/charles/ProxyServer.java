/*
 * Contract for a proxy listener that can be given throttling and an upstream external proxy,
 * enabled or disabled, bound to a port and started; setPort and start may throw IOException.
 */
package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;

import java.io.IOException;

public interface ProxyServer
{
  public void setThrottling(ThrottlingConfiguration throttlingConfiguration);
  public void setExternalProxy(ExternalProxyConfiguration externalProxyConfiguration);
  public void setEnabled(boolean enabled);
  public void setPort(int port) throws IOException;
  public void start() throws IOException;
  public int getPort();
  public boolean isEnabled();
}
