/*
 * Carries one node to the cache's insertNode when run, so additions can be queued on the event
 * dispatch thread.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

final class AddNodeTask implements Runnable {

	private ModelNode node;
	private NodeCache cache;

	AddNodeTask(NodeCache cache, ModelNode node) {
		this.cache = cache;
		this.node = node;
	}

	public final void run() {
		cache.insertNode(node);
	}
}
