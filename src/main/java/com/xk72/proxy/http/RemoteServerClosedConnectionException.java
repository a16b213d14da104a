package com.xk72.proxy.http;

import java.io.IOException;

/**
 * The remote server closed its connection in the middle of an exchange.
 */
public class RemoteServerClosedConnectionException extends IOException {

	/**
	 * As an IOException it reaches any handler for I/O failures.
	 */
	public RemoteServerClosedConnectionException(String msg) {
		super(msg);
	}
}
