/*
 * SOCKS client for the external SOCKS proxy whose openSocket override hands socket creation to the
 * owning server's connectDirect, so its sockets take the same direct path as other outbound
 * connections.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.socks.SocksClient;

import java.net.InetAddress;

final class ExternalSocksProxy extends SocksClient {
	private ExternalProxyAware server;
	
	ExternalSocksProxy(final ExternalProxyAware server, final InetAddress host, final int port) {
		super(host, port);
		this.server = server;
	}
	
	@Override
	protected final ProxySocket openSocket(final String protocol, final InetAddress address, final String host, final int port) {
		return server.connectDirect(protocol, address, host, port);
	}
}
