/*
 * Makes the SSL proxy handler act as a reverse proxy for one fixed backend. Requests that arrive
 * with only a path get the backend's scheme, host and port put in front. A CONNECT line is made up
 * when no request line exists. Once the request is parsed, the client's Host is stored for
 * redirect rewriting. Unless the host is to be preserved, Host is then replaced and a Referer
 * pointing back at this proxy is rewritten to point at the backend.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SslHttpProxyHandler;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class ReverseProxyHandler extends SslHttpProxyHandler {
   /**
    * ResponseHeaderRewriter reads this key through the same literal string.
    */
   private static String ORIGINAL_HOST_ATTRIBUTE = "ReverseProxyHandler.ORIGINAL_HOST";
   private ReverseProxyServer server;

   public ReverseProxyHandler(ReverseProxyServer server) {
      super(server);
      this.server = server;
   }

   protected final String parseRequestLine(ProxyEvent event) throws ProxyException {
      HttpFields requestHeader;
      // no request line yet: tunnel to the target host, defaulting to port 443
      if ((requestHeader = (HttpFields)event.getRequestHeader()).getFirstLine() == null) {
         requestHeader.setFirstLine("CONNECT " + this.server.getHost() + ":" + (this.server.getPort() != -1 ? "" + this.server.getPort() : "443") + " HTTP/1.0");
      }

      return super.parseRequestLine(event);
   }

   protected final void parseRequestUrl(ProxyEvent event, String url) throws ProxyException {
      super.parseRequestUrl(event, "http://" + this.server.getHost() + (this.server.getPort() != -1 ? ":" + this.server.getPort() : "") + url);
   }

   protected final void onRequestParsed(ProxyEvent event) {
      // Stored even when the Host is preserved, so redirect rewriting still has it. It is null if
      // the client sent no Host.
      event.setAttribute(ORIGINAL_HOST_ATTRIBUTE, event.getRequestHeader().get("Host"));
      if (!this.server.isPreserveHost()) {
         // The old field is removed first so that exactly one Host field remains.
         event.getRequestHeader().removeField("Host");
         event.getRequestHeader().addField("Host", this.server.getHost() + (this.server.getPort() != -1 ? ":" + this.server.getPort() : ""));
         String referer;
         if ((referer = event.getRequestHeader().getField("Referer")) != null) {
            try {
               URL url;
               // only rewrite referers that point back at this proxy
               if ((url = new URL(referer)).getPort() == this.server.getListenPort() || url.getPort() == -1 && this.server.getListenPort() == 80) {
                  boolean refersToProxy = false;
                  // A failed lookup raises UnknownHostException, which leaves the Referer
                  // unchanged.
                  InetAddress requestHost = InetAddress.getByName(url.getHost());
                  InetAddress localhost = InetAddress.getLocalHost();
                  if (requestHost.equals(localhost) && event.getClientAddress().equals(localhost)) {
                     refersToProxy = true;
                  } else {
                     try {
                        // && binds tighter than ||, so a link-local referer host counts on its
                        // own, while a loopback one also needs a loopback client.
                        if (requestHost.isLinkLocalAddress() || requestHost.isLoopbackAddress() && event.getClientAddress().isLoopbackAddress()) {
                           refersToProxy = true;
                        }
                     } catch (NoSuchMethodError e) {
                     }
                  }

                  if (refersToProxy) {
                     String newReferer = url.getProtocol() + "://" + this.server.getHost() + (this.server.getPort() != -1 ? ":" + this.server.getPort() : "") + url.getFile();
                     event.getRequestHeader().removeField("Referer");
                     event.getRequestHeader().addField("Referer", newReferer);
                  }
               }
            } catch (MalformedURLException e) {
            } catch (UnknownHostException e) {
            }
         }
      }

   }
}
