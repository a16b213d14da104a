/*
 * Listens for response headers on behalf of a reverse proxy server. When that server has redirect
 * rewriting on, it rewrites 3xx redirect headers that name the backend host so they name the host
 * the client originally addressed. That host is read from an event attribute that
 * ReverseProxyHandler stores.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.net.MalformedURLException;
import java.net.URL;

final class ResponseHeaderRewriter extends ProxyAdapter {
   private ReverseProxyServer server;

   ResponseHeaderRewriter(ReverseProxyServer server) {
      this.server = server;
   }

   public final void receivedResponseHeader(ProxyEvent event) {
      HttpFields responseHeader;
      // Integer division matches every status from 300 to 399.
      if (this.server.isRewriteRedirects() && (responseHeader = (HttpFields)event.getResponseHeader()) != null && responseHeader.getStatus() / 100 == 3) {
         this.rewriteHeaderUrl(event, responseHeader, "Location");
         this.rewriteHeaderUrl(event, responseHeader, "URI");
         this.rewriteHeaderUrl(event, responseHeader, "Content-Location");
      }

   }

   private void rewriteHeaderUrl(ProxyEvent event, ContentEncoding header, String headerName) {
      String value;
      if ((value = header.get(headerName)) != null) {
         try {
            URL url;
            if ((url = new URL(value)).getProtocol().equalsIgnoreCase("http") && url.getHost() != null && url.getHost().equals(this.server.getHost())) {
               String host = (String)event.getAttribute("ReverseProxyHandler.ORIGINAL_HOST");
               String newUrl = url.getProtocol() + "://" + host + url.getFile();
               header.removeField(headerName);
               header.addField(headerName, newUrl);
            }
         } catch (MalformedURLException e) {
         }

      }
   }
}
