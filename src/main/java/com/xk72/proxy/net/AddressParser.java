package com.xk72.proxy.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Parses a literal IPv4 or IPv6 address without a DNS lookup.
 */
public final class AddressParser {

	public static InetAddress parse(String address) throws UnknownHostException {
		String s = address.trim();
		if (s.startsWith("[") && s.endsWith("]")) {
			// Accepts the bracketed form used for IPv6 in URLs: "[::1]" becomes "::1".
			s = s.substring(1, s.length() - 1);
		}
		// Text with a ':' is taken as IPv6; anything else must be four dot-separated groups of 1
		// to 3 digits.
		if (s.indexOf(':') == -1 && !s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			throw new UnknownHostException("Not an IP address: " + address);
		}
		// A literal is parsed by getByName without a lookup.
		return InetAddress.getByName(s);
	}
}
