package com.xk72.proxy;

import java.io.IOException;
import java.net.Socket;

/**
 * ConnectionHandler: handles an accepted socket.
 */
public interface ConnectionHandler {
	
	/**
	 * Handles one accepted socket and may throw ProxyException or IOException.
	 */
	public void handle(Socket s) throws ProxyException, IOException;
			
}
