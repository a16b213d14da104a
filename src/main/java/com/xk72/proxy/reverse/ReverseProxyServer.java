/*
 * Configures an SSL proxy server that forwards every connection to one backend host and port. The
 * constructor adds a ResponseHeaderRewriter listener, and createHandler gives each connection a
 * ReverseProxyHandler; both read this object's settings at request time. main starts one proxy for
 * each command-line argument.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ssl.server.SslProxyServer;

import java.io.IOException;
import java.util.StringTokenizer;

public class ReverseProxyServer extends SslProxyServer {
   private String host;
   /**
    * -1 means no port was set. URLs and the Host header then omit the port, and the synthesised
    * CONNECT uses 443.
    */
   private int port;
   private boolean rewriteRedirects;
   private boolean preserveHost;

   /**
    * Each argument has the form localPort:remoteHost:remotePort, for example "8080:backend:80". A
    * non-numeric port throws NumberFormatException.
    */
   public static void main(String[] args) throws IOException {
      // each argument is localPort:remoteHost:remotePort
      for(int i = 0; i < args.length; ++i) {
         StringTokenizer tokens = new StringTokenizer(args[i], ":");
         // A host containing ':' gives more than three tokens and is rejected.
         if (tokens.countTokens() != 3) {
            throw new IllegalArgumentException(args[i]);
         }

         int localPort = Integer.parseInt(tokens.nextToken());
         String host = tokens.nextToken();
         int port = Integer.parseInt(tokens.nextToken());
         ReverseProxyServer proxy;
         (proxy = new ReverseProxyServer()).setHost(host);
         proxy.setPort(port);
         proxy.listen(localPort);
         System.out.println("Started reverse proxy from " + localPort + " to " + host + ":" + port);
      }

   }

   public ReverseProxyServer() {
      this.port = -1;
      this.setEnabled(true);
      // The listener holds this server and checks isRewriteRedirects on every response, so later
      // setter calls take effect.
      this.addListener(new ResponseHeaderRewriter(this));
   }

   protected final ConnectionHandler createHandler() {
      return new ReverseProxyHandler(this);
   }

   public final String getHost() {
      return this.host;
   }

   public final void setHost(String host) {
      this.host = host;
   }

   public final int getPort() {
      return this.port;
   }

   public final void setPort(int port) {
      this.port = port;
   }

   public final boolean isPreserveHost() {
      return this.preserveHost;
   }

   public final void setPreserveHost(boolean preserveHost) {
      this.preserveHost = preserveHost;
   }

   public final boolean isRewriteRedirects() {
      return this.rewriteRedirects;
   }

   public final void setRewriteRedirects(boolean rewriteRedirects) {
      this.rewriteRedirects = rewriteRedirects;
   }
}
