package com.xk72.proxy;

/**
 * A ProxyListener with a sort key; lower orders run first.
 */
public interface OrderedProxyListener extends ProxyListener {

	/**
	 * Example: a listener returning 10 runs before one returning 20.
	 */
	public int getOrder();

}
