/*
 * Runs one client connection on its own thread: it raises the server's active connection count,
 * hands the socket to the handler and prints any failure.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ConnectionHandler;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.net.Socket;

final class ConnectionThread extends Thread {
	private ConnectionHandler handler;
	private Socket socket;
	private ExternalProxyAware server;

	ConnectionThread(final ExternalProxyAware server, final String name, final ConnectionHandler handler, final Socket socket) {
		super(name);
		this.server = server;
		this.handler = handler;
		this.socket = socket;
	}

	public final void run() {
		try {
			synchronized (server) {
				server.activeConnections++;
			}
			handler.handle(socket);
		} catch (Throwable t) {
			if (t instanceof IOException)
				System.err.println("SocketProxyServer.run\t" + t);
			else if (t instanceof ProxyException)
				System.err.println("SocketProxyServer.run\t" + t);
			else
				System.err.println("SocketProxyServer.run");
			t.printStackTrace();
		} finally {
			// Runs after success or failure, so the count stays balanced and the socket is closed;
			// a close error is ignored.
			synchronized (server) {
				server.activeConnections--;
			}
			try {
				socket.close();
			} catch (IOException e1) { }
		}
	}
}
