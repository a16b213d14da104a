package com.xk72.proxy;

import java.net.InetAddress;

/**
 * AddressFilter: decides whether an address is accepted.
 */
public interface AddressFilter {

	/**
	 * Returns whether the given address is accepted.
	 */
	public abstract boolean accepts(InetAddress address);

}
