/*
 * Gives a URL an explicit port: withExplicitPort swaps an unset port (-1) for the protocol default
 * from defaultPortOf and returns URLs that have a port unchanged.
 */
package com.xk72.charles.model;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlPortUtil {

    private static int defaultPortOf(URL url) {
      try {
        // fall back to known defaults where getDefaultPort is unavailable
        return url.getDefaultPort();
      } catch (NoSuchMethodError e) {
        // Fallback when getDefaultPort is missing: "https" gives 443, while "http" and anything
        // else give 80.
        if (url.getProtocol().equals("http")) {
          return 80;
        }
        if (url.getProtocol().equals("https")) {
          return 443;
        }
        return 80;
      }
    }
    
    public static URL withExplicitPort(URL url) throws MalformedURLException {
      if (url.getPort() == -1) {
        return new URL(url.getProtocol(), url.getHost(), defaultPortOf(url), url.getFile() != null ? url.getFile() : "");
      } else {
        return url;
      }
    }

}
