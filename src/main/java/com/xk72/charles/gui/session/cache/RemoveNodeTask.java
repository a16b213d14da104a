/*
 * A queued removal of one node; when run it calls the cache's removeNode, which ignores nodes that
 * are not cached.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

final class RemoveNodeTask implements Runnable {

	private ModelNode node;
	private NodeCache cache;

	RemoveNodeTask(NodeCache cache, ModelNode node) {
		this.cache = cache;
		this.node = node;
	}

	public final void run() {
		cache.removeNode(node);
	}
}
