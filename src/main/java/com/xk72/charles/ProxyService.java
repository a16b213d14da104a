package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;

import java.io.IOException;

/**
 * An extra set of proxy listeners that ProxyManager keeps in step with its settings.
 */
public interface ProxyService
{
  boolean isActive();
  void start();
  /**
   * Stopping can fail with an IOException, which is left to the caller.
   */
  void stop() throws IOException;
  /** A null configuration turns throttling off. */
  void applyThrottling(ThrottlingConfiguration throttling);
  void applyExternalProxy(ExternalProxyConfiguration config);
  void setDecryptSSL(boolean decryptSSL);
  void setTimeout(int timeout);
  int getPriority();
  boolean isReusable();
}
