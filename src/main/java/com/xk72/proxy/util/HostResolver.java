package com.xk72.proxy.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves host names for upstream connections.
 */
public final class HostResolver {

	public static InetAddress resolve(String host) throws UnknownHostException {
		// Names go through DNS; IP literals are parsed without a lookup.
		return InetAddress.getByName(host);
	}
}
