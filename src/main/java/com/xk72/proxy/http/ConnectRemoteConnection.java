package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ExternalProxyAware;

import java.io.IOException;

/**
 * The upstream end of a CONNECT tunnel.
 */
public class ConnectRemoteConnection extends HttpRemoteConnection {

	public ConnectRemoteConnection(ExternalProxyAware proxyConfig) {
		super(proxyConfig);
	}

	public void connect(ProxyEvent event) throws IOException, ProxyException {
		// The event is also its own master, so a client's Proxy-Authorization goes with the
		// CONNECT to an external proxy.
		openTunnel(event, event);
	}

	/**
	 * The external proxy refused the tunnel; the buffer holds its reply for the client.
	 */
	public static class ExternalProxyNegotiationException extends IOException {
		private final byte[] buffer;

		public ExternalProxyNegotiationException(byte[] buffer) {
			super("External proxy refused the tunnel");
			this.buffer = buffer;
		}

		public byte[] getBuffer() {
			return buffer;
		}
	}
}
