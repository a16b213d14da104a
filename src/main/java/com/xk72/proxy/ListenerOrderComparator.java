/*
 * Sorts ProxyListener instances ascending by getOrder(). A listener that is not an
 * OrderedProxyListener is ranked Integer.MAX_VALUE, so it also ties with any ordered listener
 * whose order is Integer.MAX_VALUE.
 */
package com.xk72.proxy;

import java.util.Comparator;

/**
 * Orders listeners by their OrderedProxyListener order; other listeners sort last.
 */
final class ListenerOrderComparator implements Comparator {
	
	private static int compareOrder(ProxyListener p1, ProxyListener p2) {
		int p1Order = Integer.MAX_VALUE;
		int p2Order = Integer.MAX_VALUE;

		if (p1 instanceof OrderedProxyListener) {
			OrderedProxyListener o1 = (OrderedProxyListener)p1;
			p1Order = o1.getOrder();
		}

		if (p2 instanceof OrderedProxyListener) {
			OrderedProxyListener o2 = (OrderedProxyListener)p2;
			p2Order = o2.getOrder();
		}

		// Comparing with < and > avoids the overflow that subtraction would hit, e.g. -2 minus
		// Integer.MAX_VALUE wraps to a positive number.
		if (p1Order < p2Order) {
			return -1;
		} else if (p1Order > p2Order) {
			return 1;
		} else {
			return 0;
		}

	}
	
	/**
	 * Both arguments are cast, so a non-ProxyListener element throws ClassCastException. Equal
	 * orders return 0, so a stable sort such as Collections.sort keeps their insertion order.
	 */
	public final int compare(Object first, Object second) {
		ProxyListener p1 = (ProxyListener)first;
		ProxyListener p2 = (ProxyListener)second;
		
		int p1Order = Integer.MAX_VALUE;
		int p2Order = Integer.MAX_VALUE;

		if (p1 instanceof OrderedProxyListener) {
			OrderedProxyListener o1 = (OrderedProxyListener)p1;
			p1Order = o1.getOrder();
		}

		if (p2 instanceof OrderedProxyListener) {
			OrderedProxyListener o2 = (OrderedProxyListener)p2;
			p2Order = o2.getOrder();
		}

		if (p1Order < p2Order) {
			return -1;
		} else if (p1Order > p2Order) {
			return 1;
		} else {
			return 0;
		}

	}
	
}
