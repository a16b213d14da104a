package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * ProxySocket: a Socket subtype used by the proxy for its connections.
 */
public class ProxySocket extends Socket {

	/**
	 * Creates a <code>ProxySocket</code> and connects it to the
	 * specified IP address on the specified port.
	 *
	 * @param address address to connect to.
	 * @param port    port number.
	 * @exception     IOException if an I/O error occurs when creating
	 *                the ProxySocket.
	 */
	public ProxySocket(InetAddress address, int port) throws IOException {
		// The superclass constructor connects before returning, so a failed connect throws
		// IOException and no ProxySocket is created.
		super(address, port);
	}    		
	
	/**
	 * Creates a <code>ProxySocket</code> and connects it to the
	 * specified host name on the specified port.
	 *
	 * @param host    host name to connect to
	 * @param port    port number to connect to
	 * @exception     IOException if an I/O error occurs when creating
	 *                the ProxySocket.
	 */	
	public ProxySocket(String host, int port) throws IOException {
		// The host name is resolved here; an unknown host throws UnknownHostException, which is an
		// IOException.
		super(host, port);
	}
	
}
