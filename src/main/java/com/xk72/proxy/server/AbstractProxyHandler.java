/*
 * Base for connection handlers that keeps the server passed in at construction for subclasses to
 * use.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ConnectionHandler;

public abstract class AbstractProxyHandler implements ConnectionHandler {
	protected ExternalProxyAware server;

	public AbstractProxyHandler(final ExternalProxyAware server) {
		this.server = server;
	}
}
