package com.xk72.proxy;

import java.util.Collections;

/**
 * OrderedListenerGroup: a ProxyListenerGroup that keeps its listeners sorted by order.
 */
public final class OrderedListenerGroup extends ProxyListenerGroup {

	private ListenerOrderComparator comparator = new ListenerOrderComparator();

	public final synchronized void addListener(ProxyListener listener) {
		super.addListener(listener);
		// Sorts the new copy that super.addListener made. Collections.sort is stable, so equal
		// orders keep the order they were added in.
		Collections.sort(listeners, comparator);
	}

}
