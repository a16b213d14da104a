/*
 * Opens the socket for a plain HTTP exchange, either directly to the event's resolved remote
 * address and port or, when the host is matched for external proxying, to the external proxy for
 * the event's protocol. The socket's streams are then wrapped: a ClientOutputStream for writing
 * the request and a LineInputStream for reading the response.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ReusableConnection;
import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.server.ExternalProxyAware;

import java.io.IOException;

public class UpstreamConnection extends ReusableConnection {
	protected ExternalProxyAware proxyConfig;

	public UpstreamConnection(ExternalProxyAware proxyConfig) {
		this.proxyConfig = proxyConfig;
	}

	public void handle(ProxyEvent event) throws ProxyException, IOException {
		if (!this.proxyConfig.matchesHost(event.getHost(), event.getProtocol())) {
			this.address = event.getRemoteAddress();
			this.port = event.getRemotePort();
			this.peerSocket = this.proxyConfig.connect(event.getProtocol(), this.address, event.getHost(), this.port);
		} else {
			// No direct address or port is recorded when going through the external proxy, as the
			// proxy socket carries the route.
			this.address = null;
			this.port = 0;
			this.peerSocket = this.proxyConfig.connectViaExternalProxy(event.getProtocol());
		}

		this.socket = this.peerSocket;
		this.outputStream = this.peerSocket.getOutputStream();
		this.inputStream = this.peerSocket.getInputStream();
		this.responseWriter = new ClientOutputStream(this.outputStream);
		this.requestReader = new LineInputStream(this.inputStream);
	}
}
