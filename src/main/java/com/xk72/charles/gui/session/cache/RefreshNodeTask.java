/*
 * Reads a node's cached entry under the cache's monitor, then asks the cache to refresh it outside
 * that lock. Nodes that are not cached are ignored.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

final class RefreshNodeTask implements Runnable {

	private NodeCache cache;
	private ModelNode node;

	RefreshNodeTask(NodeCache cache, ModelNode node) {
		this.cache = cache;
		this.node = node;
	}

	public final void run() {
		Object entry = null;
		synchronized (cache) {
			entry = cache.rows.get(node);
		}

		if (entry != null) {
			cache.refreshEntry(node, entry);
		}
	}
}
