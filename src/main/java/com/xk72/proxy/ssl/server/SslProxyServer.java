/*
 * Adds an on/off switch for SSL interception, off by default, to the HTTP proxy listener, and
 * serves its connections with an SslHttpProxyHandler given this listener.
 */
package com.xk72.proxy.ssl.server;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.server.ProxyServer;
import com.xk72.proxy.ssl.SslHttpProxyHandler;
import com.xk72.proxy.ssl.SslInterceptable;

/**
 * HTTP proxy listener that can decrypt CONNECT tunnels as a man-in-the-middle.
 */
public class SslProxyServer extends ProxyServer implements SslInterceptable {

	/**
	 * Read through isSslInterceptEnabled, part of SslInterceptable.
	 */
	private boolean sslInterceptEnabled;

	protected ConnectionHandler createHandler() {
		return new SslHttpProxyHandler(this);
	}

	public boolean isSslInterceptEnabled() {
		return sslInterceptEnabled;
	}

	public void setSslInterceptEnabled(boolean sslInterceptEnabled) {
		this.sslInterceptEnabled = sslInterceptEnabled;
	}
}
