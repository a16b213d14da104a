package com.xk72.proxy.socks;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ssl.server.SslProxyServer;

/**
 * SOCKS 4/4a/5 proxy listener. Connections to the transparent HTTP ports are handled as HTTP, so
 * their transactions reach the listeners; others are relayed unseen.
 */
public class SocksProxyServer extends SslProxyServer {

	/**
	 * Empty by default, so no connection is handled as HTTP until ports are set.
	 */
	private int[] transparentHttpPorts = new int[0];

	public SocksProxyServer() {
		// the HTTP carried inside SOCKS has no proxy framing
		setEnabled(true);
	}

	protected ConnectionHandler createHandler() {
		return new SocksProxyHandler(this);
	}

	public void setTransparentHttpPorts(int[] ports) {
		// Null means no ports.
		this.transparentHttpPorts = ports != null ? ports : new int[0];
	}

	final boolean isTransparentHttpPort(int port) {
		for (int i = 0; i < transparentHttpPorts.length; i++) {
			if (transparentHttpPorts[i] == port) {
				return true;
			}
		}
		return false;
	}
}
